/*
 * An action widget placed beside each license checkbox that fetches fresh info for that one
 * license and shows it through the owning screen's showLookupResult. The screen's ticker acts as a
 * lock: the action does nothing while one is set, sets one before sending, and showLookupResult
 * clears it when the reply arrives.
 */
package app.license.ui;

import java.util.Collection;

import app.license2.LicenseWebService;
import app.ui.ProgressToast;

import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.ActionWidget;
import shared.onyx.web.dto.WebLicenseInfoDto;
import shared.onyx.web.dto.WebLicenseInfoSearchDto;

class RefreshTask extends ActionWidget {

   final LicenseListScreen screen;
   final WebLicenseInfoDto dto;
   final String productName;

   RefreshTask(LicenseListScreen screen, String name, WebLicenseInfoDto dto, String productName) {
      super(name);
      this.screen = screen;
      this.dto = dto;
      this.productName = productName;
   }

   @Override
   protected void onAction() {

      // Show busy indicator
      if (screen.getTicker2() != null) {
         return; // Allow only one request at a time
      }
      screen.setTicker(new ProgressToast(StringTable.loading));

      // Send request
      WebLicenseInfoSearchDto searchDto = new WebLicenseInfoSearchDto(new long[]{
         dto.getGroupIdShort()
      });
      LicenseWebService.instance.getLicenseInfosAsync(searchDto, new LicenseWebService.LicenseInfoCallback() {
         @Override
         public void onResult(Collection<WebLicenseInfoDto> licenseInfos, Exception x) {
            screen.showLookupResult(productName, licenseInfos, x);
         }
      });

   }
}
