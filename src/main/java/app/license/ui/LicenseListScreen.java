/*
 * Shows the licenses a user can activate on this device as a list of checkboxes and sends the
 * checked ones to the license web service. The screen is only built through the static
 * openSearchResults or openLicenseList. Both request license infos asynchronously and hand them to
 * showResults, which calls buildItems once per info. buildItems creates the widgets and also
 * appends a LicenseRow to rows, so rows mirrors the checkboxes on screen. The ticker doubles as a
 * busy flag: it is set before a web request and cleared in the callback, and RefreshTask will not
 * start while one is present.
 */
package app.license.ui;

import java.util.Collection;

import app.license2.LicenseInfoFormatter;
import app.license2.LicenseManager;
import app.license2.LicenseWebService;
import app.license2.NodeCodec;
import app.license2.Token;
import app.res.ImageStore;
import k.a.service.ServiceSource;
import k.a.service.TokenUtils;
import app.ui.ActionDialog;
import app.ui.ActionLabel;
import app.ui.ActionListener;
import app.ui.ListItem;
import app.ui.ProgressToast;
import app.ui.TextButton;
import app.ui.WidgetContract;
import app.ui2.Alerts;
import app.ui2.DisplayController2;
import app.util.CollectionUtils;
import app.util.Logger2;
import app.util.ObjectList;
import app.util.TextUtils2;
import device.info.DeviceInfo;
import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.ActionWidget;
import shared.onyx.microedition.lcdui.ButtonWidget;
import shared.onyx.microedition.lcdui.CheckBoxItem;
import shared.onyx.microedition.lcdui.ItemGroup;
import shared.onyx.microedition.lcdui.WeightedItem;
import shared.onyx.web.dto.GetLicenseDto;
import shared.onyx.web.dto.LicenseDto;
import shared.onyx.web.dto.WebLicenseInfoDto;
import shared.onyx.web.dto.WebLicenseInfoSearchDto;
import fendelor.apps.common.DeviceKeyStore;

public class LicenseListScreen extends ActionDialog {

   /**
    * Static, so one label instance is shared by every screen. The listener compares against it by
    * reference, and any other command, such as the title style one, leads to updateDialog instead.
    */
   private static final ActionLabel backCommand = new ActionLabel(StringTable.activate, 1, 0);
   /**
    * One entry per license shown, in display order. activateSelected reads checkbox state and
    * group id from here rather than from the widgets, so this list must be cleared and refilled
    * together with the items.
    */
   private ObjectList<LicenseRow> rows = new ObjectList<LicenseRow>();

   private LicenseListScreen() {
      super(StringTable.licensesTitle);
      // Starts without a busy indicator; a ticker is installed only while a request is pending.
      setTicker(null);
      addCommand(backCommand);
      addCommand(DisplayController2.titleStyle);
      setCommandListener(new ActionListener() {

         @Override
         public void onItemAction(ActionLabel command, WidgetContract item) {
            // Commands are compared by identity, so only the exact backCommand instance triggers
            // activation.
            if (command == backCommand) {
               activateSelected();
            } else {
               updateDialog();
            }
         }
      });
   }

   /**
    * Joins the names of the checked rows into one string for the confirmation text and gathers
    * their short group ids for the request, both in row order; example: checked rows A and C give
    * the text "A, C" and the ids of A and C. With nothing checked it only logs a warning.
    */
   private void activateSelected() {
      // Collect the selected licenses
      StringBuffer items = new StringBuffer();
      final ObjectList<java.lang.Long> idList = new ObjectList<java.lang.Long>();
      for (LicenseRow row : rows) {
         if (row.form.isChecked()) {
            // The separator goes only between names, so a single checked row gives no comma.
            if (items.length() > 0) items.append(", ");
            items.append(row.name);
            idList.add(row.info.getGroupIdShort());
         }
      }

      // Request user confirmation
      if (items.length() != 0) {
         // Captured so the alert callback can bring this screen back to the front after the alert
         // closes.
         final LicenseListScreen screen = this;
         Alerts.showAlertWithOk(StringTable.confirmTitle, TextUtils2.substitute(StringTable.confirmActivation, new String[]{""+items}), new ActionListener() {
            @Override
            public void onItemAction(ActionLabel command, WidgetContract item) {
               // Restores this screen whichever button closed the alert.
               DisplayController2.getScreen().setCurrent(screen);
               // The request is sent only when the alert reports Alerts.cancelCommand; any other
               // command just returns to the list.
               if (command == Alerts.cancelCommand) {

                  // Send the request
                  try {
                     // Null when reading the device key store throws; the DTO is built with it
                     // either way.
                     String deviceId = getDeviceId();
                     // The web access flag sent with the request is true only on iPhone devices.
                     boolean accessWeb = DeviceInfo.instance.isIPhone();
                     GetLicenseDto licenseDto = new GetLicenseDto(deviceId, CollectionUtils.toLongArray(idList), accessWeb, "");

                     // Activate the ticker for the duration of our request
                     setTicker(new ProgressToast(StringTable.loading));
                     // The callback runs later; the ticker set above is cleared at its start
                     // whatever the outcome.
                     LicenseWebService.instance.getLicenseAsync(licenseDto, new LicenseWebService.LicenseCallback() {
                        @Override
                        public void onResult(Collection<LicenseDto> licenseDtos, Exception x) {

                           // Relinquish the ticker
                           setTicker(null);

                           // Process the result
                           StringBuffer successBuffer = new StringBuffer();
                           StringBuffer errorBuffer = new StringBuffer();
                           // Each returned license is handled on its own, so one failing entry
                           // adds a line to the error list without stopping the rest.
                           if (licenseDtos != null) {
                              for (LicenseDto dto : licenseDtos) {
                                 // The content id serves as the label if the catalog lookup below
                                 // throws.
                                 String productName = dto.getLicenseInfo().getContentId();
                                 try {
                                    productName = getProductName(dto.getLicenseInfo());

                                    // Any error from the server?
                                    if (dto.errorInfo != null && dto.errorInfo.length() != 0) {
                                       throw new Exception(dto.errorInfo);
                                    }

                                    // Process the binary license package
                                    final Token token = new Token();
                                    // The hex license payload is decoded and passed to the license
                                    // manager with a fresh token; a non-null return counts as
                                    // success, null as failure.
                                    if (LicenseManager.getInstance().encrypt(TextUtils2.hexToBytes(dto.license), token) != null) {
                                       if (successBuffer.length() > 0) {
                                          successBuffer.append("\n");
                                       }
                                       successBuffer.append(productName);
                                    } else {
                                       throw new Exception("Failed!");
                                    }
                                 } catch (Exception e) {
                                    Logger2.logErrorDetail("add license \"" + productName + "\"", e);
                                    if (errorBuffer.length() > 0) {
                                       errorBuffer.append("\n");
                                    }
                                    // Each error line reads product name, a dash, then the
                                    // exception message.
                                    errorBuffer.append(productName + " - " + e.getMessage());
                                 }
                              }

                              // Assemble the error description, if any
                              String errorDetails = "";
                              if (errorBuffer.length() > 0) {
                                 errorDetails = "\n\n" + StringTable.errorsLabel + ":\n" + errorBuffer;
                              }

                              // Display success and error information
                              Alerts.showSimpleNotice(StringTable.resultTitle, StringTable.licensesActivated + "\n" + successBuffer + errorDetails);
                           }

                           // A transport exception is only logged; the user sees the result notice
                           // only when a collection also came back.
                           if (x != null) {
                              Logger2.error(x.getMessage(), x);
                           }
                        }
                     });

                  } catch (Exception e) {
                     Logger2.error(e.getMessage(), e);
                  }
               }
            }
         });
      } else {
         Logger2.warn(StringTable.nothingSelected);
      }
   }

   /**
    * Replaces the list with a single retry entry. The entry restarts the whole search, which opens
    * a new screen rather than reusing this one.
    */
   private void retrySearch(final ServiceSource source) {
      clearItems();

      ActionWidget actionWidget = new ActionWidget(StringTable.retry) {
         @Override
         protected void onAction() {
            openSearchResults(source);
         }
      };
      addItem(actionWidget);
   }

   /**
    * A null source does nothing. Otherwise a fresh screen is shown at once with a busy ticker and
    * filled when the search for the source's user tokens returns. On an error it gets a retry
    * entry instead, and the ticker is cleared in every case.
    */
   public static void openSearchResults(ServiceSource source) {
      if (source != null) {

         // Prepare the license list screen
         final LicenseListScreen screen = new LicenseListScreen();
         DisplayController2.getScreen().setCurrent(screen);
         screen.setTicker(new ProgressToast(StringTable.loading));

         // Send the request to the server
         final ServiceSource finalSource = source;
         WebLicenseInfoSearchDto request = new WebLicenseInfoSearchDto(TokenUtils.getUserTokens(source));
         LicenseWebService.instance.getLicenseInfosAsync(request, new LicenseWebService.LicenseInfoCallback() {
            @Override
            public void onResult(Collection<WebLicenseInfoDto> licenseInfos, Exception x) {
               // Results are shown only when there was no error, so a collection that arrives
               // together with an exception is discarded.
               if (licenseInfos != null && x == null) {
                  // Show available infos
                  screen.showResults(licenseInfos);
               }
               if (x != null) {
                  Logger2.warn(x.getMessage());
                  screen.retrySearch(finalSource);
               }
               screen.setTicker(null);
            }
         });
      }
   }

   /**
    * Callback target for RefreshTask: clears the busy ticker so further refreshes can run, then
    * either logs the error or shows the first returned info, formatted, in a notice titled with
    * the product name.
    */
   final void showLookupResult(String name, Collection<WebLicenseInfoDto> dtos, Exception e) {
      setTicker(null);
      if (e != null) {
         Logger2.warn(e.getMessage());
      } else {
         WebLicenseInfoDto dto = dtos.iterator().next();
         Alerts.showSimpleNotice(name, LicenseInfoFormatter.formatLicenseInfo(dto).toString());
      }
   }

   /**
    * Rebuilds the list from scratch, and clearing rows here keeps it aligned with the new items.
    * buildItems returns null for the bound device text and bind button when the binding check
    * passes, and those nulls are skipped.
    */
   private void showResults(Collection<WebLicenseInfoDto> licenseInfos) {
      clearItems();
      rows.clear();
      int count = 0;
      for (WebLicenseInfoDto info : licenseInfos) {
         ListItem[] items = buildItems(info);
         for (ListItem item : items) if (item != null) {
            addItem(item);
         }
         count++;
      }

      // count tracks infos, not widgets, so only an empty collection gives the no-licenses text.
      if (count == 0) {
         addText(StringTable.noLicensesFound);
      }
   }

   /**
    * Hex form of the device key store id, or null when reading it throws; callers pass the null
    * on.
    */
   private static String getDeviceId() {
      try {
         DeviceKeyStore store = DeviceKeyStore.getInstance();
         return TextUtils2.toHexString(store.getDeviceId());
      } catch (Exception e) {
         Logger2.logErrorDetail("getDeviceId failed! " + e.getMessage(), e);
         return null;
      }
   }

   /**
    * Title of the catalog entry whose code equals the info's content id, or the fixed text No
    * Product when there is none.
    */
   private String getProductName(WebLicenseInfoDto dto) {
      LicenseData licenseData = ProductCatalog.getInstance().findByCode(dto.getContentId());
      return licenseData != null ? licenseData.title : "No Product";
   }

   /**
    * Builds three slots for one license: a weighted group of the checkbox and its RefreshTask,
    * then the bound device text and the bind button. The last two are null when the binding check
    * allows this device. Registering the row here is what makes the checkbox count in
    * activateSelected.
    */
   private ListItem[] buildItems(WebLicenseInfoDto dto) {
      // Build forms
      StringBuffer boundDeviceIds = new StringBuffer();
      // boundDeviceIds is an out parameter that the binding check fills; it is only displayed when
      // the check fails.
      boolean allowed = LicenseWebService.instance.checkDeviceBinding(getDeviceId(), dto, boundDeviceIds);
      String tag = "Info";
      String productName = getProductName(dto);

      RefreshTask refreshTask = new RefreshTask(this, tag, dto, productName);

      CheckBoxItem groupItem = new CheckBoxItem(productName);
      groupItem.data = dto;
      // Licenses start checked, so confirming straight away activates every license the binding
      // check allowed.
      groupItem.setChecked(true);

      TextButton boundDeviceItem = null;
      ButtonWidget bindButton;
      if (!allowed) {
         // A license this device may not use starts unchecked and not highlighted.
         groupItem.setChecked(false);
         groupItem.setHighlighted(false);

         boundDeviceItem = new TextButton(null, boundDeviceIds.toString());
         boundDeviceItem.setIndex(-32768);

         bindButton = new ButtonWidget(StringTable.bindDevice);
         bindButton.setImage(ImageStore.getInstance().getImage(ImageStore.BIND_ICON));
         bindButton.setIndex(-32768);
      } else {
         bindButton = null;
      }

      // Weights 99 to 1 favour the checkbox over the refresh action within the group.
      ItemGroup group = new ItemGroup(new WeightedItem[] {
         new WeightedItem(groupItem, 99),
         new WeightedItem(refreshTask, 1),
      });
      rows.add(new LicenseRow(groupItem, productName, dto));
      return new ListItem[] {group, boundDeviceItem, bindButton};
   }

   /**
    * Ties a checkbox to the name and info it stands for: the checkbox holds the selection and the
    * info supplies the group id.
    */
   private static class LicenseRow {
      public CheckBoxItem form;
      public String name;
      public WebLicenseInfoDto info;
      public LicenseRow(CheckBoxItem form, String name, WebLicenseInfoDto info) {
         this.form = form;
         this.name = name;
         this.info = info;
      }
   }

   /**
    * Unlike openSearchResults, the screen is made current only after the user's licenses arrive.
    * The callback ignores the exception argument and passes the collection straight to
    * showResults.
    */
   public static void openLicenseList(ServiceSource source, NodeCodec nodecodec, final boolean bForS60) {
      final LicenseListScreen screen = new LicenseListScreen();
      LicenseWebService.instance.fetchUserLicensesAsync(source, nodecodec, bForS60, new LicenseWebService.LicenseInfoCallback() {
         @Override
         public void onResult(Collection<WebLicenseInfoDto> collectiondto, Exception exception) {
            screen.showResults(collectiondto);
            DisplayController2.getScreen().setCurrent(screen);
         }
      });
   }
}
