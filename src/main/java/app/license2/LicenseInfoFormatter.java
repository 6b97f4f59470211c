/*
 * Turns a web license info record into three display lines: the license code, the bound device
 * count against the maximum, and the activation end date, which is the first bind time plus the
 * maximum bind duration in days.
 */
package app.license2;

import java.util.Date;

import app.util.DateUtils;
import app.util.TextUtils2;

import shared.onyx.lang.StringTable;
import shared.onyx.web.dto.WebLicenseInfoDto;

public final class LicenseInfoFormatter
{
   public static StringBuffer formatLicenseInfo(WebLicenseInfoDto infoDto) {
      Date activationLimit = new Date(infoDto.getFirstBindTimeStamp() + (long) infoDto.getMaxBindDuration() * 24 * 3600 * 1000);
      StringBuffer licenseTxtBuf = new StringBuffer();

      // Each line is followed by a blank line.
      for (String line : LicenseInfoFormatter.buildInfoLines(infoDto)) {
         licenseTxtBuf.append(line);
         licenseTxtBuf.append("\n\n");
      }

      return licenseTxtBuf;
   }

   public static String[] buildInfoLines(WebLicenseInfoDto infoDto) {
      // The day count is cast to long before multiplying, so 30 days gives 2,592,000,000 ms, which
      // would overflow int.
      Date activationLimit = new Date(infoDto.getFirstBindTimeStamp() + (long) infoDto.getMaxBindDuration() * 24 * 3600 * 1000);

      return new String[] {
         TextUtils2.substitute(StringTable.licenseCodeColon, new String[] { String.valueOf(infoDto.getGroupIdShort()) }),
         TextUtils2.substitute(StringTable.activatedDevicesCount, new String[] {
            String.valueOf(infoDto.getCurBindCount()),
            String.valueOf(infoDto.getMaxBindCount()) }),
         TextUtils2.substitute(StringTable.activatableUntil, new String[] { DateUtils.formatGermanDate(activationLimit) })
      };
   }
}
