/*
 * Runs a license-creation exchange with the license provider: it posts a request XML, parses the
 * reply into dialogs, shows them, and resends after the user continues or confirms. search and
 * searchByTransaction set the request fields and schedule the task. init runs on the worker
 * thread, builds the request from device info, user tokens and the current dialog's properties,
 * then posts it with retries. complete parses the reply and either runs the new dialogs or passes
 * the reply properties to the pending dialog. onResult is the dialog listener that schedules the
 * next round, so state in the fields carries across repeated runs.
 */
package app.license.dialog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;

import javax.xml.parsers.ParserConfigurationException;

import k.a.service.TokenUtils;
import app.util.ElementId;
import app.util.Logger2;
import app.util.PropertyMap2;
import app.util.Task;
import app.util.TaskExecutor;
import app.util.TextUtils2;

import k.a.service.BaseServiceManager;
import app.license.payment.PaymentResult;
import app.license.xml.LicenseRequestXmlHandler;
import app.ui2.DisplayController2;

import org.xml.sax.SAXException;

import shared.onyx.lang.StringTable;

import fendelor.apps.common.AppContext;
import fendelor.apps.common.DeviceInfo;
import fendelor.apps.common.DeviceKeyStore;

public class LicenseCreateTask extends Task implements ResultListener
{
   private String searchText;
   private String contentId;
   private PaymentResult searchFilter;
   private String transactionId;

   /**
    * Raw reply from the last successful post; parseDialog reads it in complete.
    */
   private String dialogXml;
   /**
    * Dialog set whose forms are on screen; its properties are copied into the next request.
    */
   private LicenseDialogParser currentDialog;
   /**
    * Dialog kept from a confirm (result 2), so the next reply can hide it or feed input into it.
    */
   private LicenseDialogParser pendingDialog;
   private HttpPoster provider = new HttpPoster();

   public String sessionToken = null;

   /**
    * Called by LicenseDialogParser.runDialogs; when properties are given, currentDialog must
    * already be set.
    */
   public void onResult(int result, PropertyMap2 properties)
   {
      /*
       * result: 0...continue
       *         1...cancel
       *         2...confirm
       */
      if (properties != null)
      {
         if (properties.get("error") != null)
         {
            // an error-message was already displayed by incomming xml
            Logger2.warn(StringTable.aborted);
            return;
         }

         // On the last dialog no further request is sent, whatever the result.
         if (currentDialog.isLastDialog())
            return;
      }

      switch (result)
      {
         case 0:
            // Continue starts a fresh round with no dialog waiting for input.
            pendingDialog = null;
            reset();
            TaskExecutor.executeOn(this, ElementId.LOW_PRIORITY);
            break;

         case 2:
            // Confirm keeps the shown dialog so complete can hide it or apply the reply to it.
            pendingDialog = currentDialog;
            reset();
            TaskExecutor.executeOn(this, ElementId.LOW_PRIORITY);
            break;

         case 1:
         default:
            break;
      }
   }

   public void start() {
      // The ticker is a UI element, so it is updated on the UI thread.
      DisplayController2.runOnUiThread(new Runnable() {
         public void run() {
            DisplayController2.getScreen().setTickerText("Suche Lizenzen...");
         }});
   }

   /**
    * Runs in the worker thread.
    */
   public void init() throws IOException, InterruptedException
   {

      PropertyMap2 properties = new PropertyMap2();

      DeviceInfo.getInstance().applyTo(properties);
      LicenseRequestXmlHandler requestHandler = new LicenseRequestXmlHandler("lic.create.step", properties);
      StringBuffer sb;

      if (sessionToken != null)
         requestHandler.setMagic(sessionToken);

      if (searchText != null)
         requestHandler.setContentId(searchText);

      if (contentId != null)
         requestHandler.setGroupIdShort(contentId);

      if (searchFilter != null)
         requestHandler.fillPaymentResult(BaseServiceManager.getInstance().getDeviceInfo(), searchFilter);

      // collect device tokens
      requestHandler.setUserTokens(TokenUtils.getUserTokens(BaseServiceManager.getInstance().getDeviceInfo()));

      if (transactionId != null)
         requestHandler.setTransactionId(transactionId);

      // overwrite is false, so values already set on the request win over the dialog's values with
      // the same key.
      if (currentDialog != null)
         copyProperties(currentDialog.properties, requestHandler.getProperties(), false);


      sb = new StringBuffer();
      requestHandler.appendXml(TextUtils2.toHexString(DeviceKeyStore.getInstance().getDeviceId()), sb);

      // send request to provider
      if (AppContext.isNetAllowed())
      {
         // A failed post is retried up to 5 times with a one-second pause, 6 attempts in all; the
         // sixth failure is rethrown to the task.
         int retries = 0;
         boolean retry = false;
         do
         {
            retry = false;

            try {
               dialogXml = provider.post(sb.toString());
            }
            catch(Exception ex) {
               Logger2.logErrorDetail("License provider sendData failed, retry: " + dialogXml + " sb:" + sb, ex);
               retry = (retries < 5) ? true : false;
               if (!retry)
                  throw ex;

               retries ++;
               Thread.currentThread().sleep(1000);
            }
         }
         while (retry);
      }
      else
         throw new IOException("Bitte pr\u00fcfe deine Internetverbindung es konnte keine Lizenz geladen werden.");
   }

   public void complete()
   {
      LicenseDialogParser dialog;

      try {
         // Clears the ticker text set in start.
         DisplayController2.getScreen().setTickerText(null);

         // raised exception to handle...
         if (error != null)
            throw error;

         // parse response
         dialog = parseDialog();

         // Only the first reply's transaction id is kept; later rounds reuse it.
         if (transactionId == null)
            transactionId = dialog.getTransactionId();

         // A reply with dialogs replaces the shown set; a reply without dialogs is treated as data
         // for the dialog waiting for input.
         if (dialog.dialogCount() > 0)
         {
            currentDialog = dialog;
            if (pendingDialog != null)
            {
               pendingDialog.hideDialog();
               pendingDialog = null;
            }
            currentDialog.runDialogs(this, currentDialog.properties);
         }
         else if (pendingDialog != null)
            pendingDialog.applyInput(dialog.getProperties());
      }
      catch(Throwable th) {
         Logger2.error(StringTable.errLicenseFetch + " TransID: " + transactionId, th);
      }
   }

   /**
    * Returns null when no reply was stored.
    */
   protected LicenseDialogParser parseDialog() throws IOException, ParserConfigurationException, SAXException
   {
      LicenseDialogParser dialog;

      dialog = null;
      if (dialogXml != null)
         dialog = createParser(new ByteArrayInputStream(dialogXml.getBytes()));

      return dialog;
   }

   /**
    * Separate factory method, so a subclass can supply its own parser.
    */
   protected LicenseDialogParser createParser(InputStream is) throws IOException, ParserConfigurationException, SAXException
   {
      return new LicenseDialogParser(is);
   }

   public void searchByContentId(String contentId)
   {
      this.search(contentId, null);
   }

   public void search(String searchText, PaymentResult paymentResult)
   {
      // contentId is cleared, so the request carries only the search text and the optional payment
      // result.
      reset();
      this.searchText = searchText;
      this.contentId = null;
      this.searchFilter = paymentResult;

      TaskExecutor.executeOn(this, ElementId.LOW_PRIORITY);
   }

   public void searchByTransaction(String transactionId) {
      reset();
      this.searchText = null;
      // The transaction id goes into contentId, which init sends through setGroupIdShort.
      this.contentId = transactionId;

      TaskExecutor.executeOn(this, ElementId.LOW_PRIORITY);
   }

   /** copys the given key/values to a targets map. flag overwrites */
   public void copyProperties(PropertyMap2 source, PropertyMap2 target, boolean overwrite)
   {
      Enumeration enKeys;
      Object key;
      Object value;

      enKeys = source.keys();
      while (enKeys.hasMoreElements())
      {
         key = enKeys.nextElement();
         value = source.get(key);

         // Existing keys are kept unless overwrite is set; e.g. source {a:1, b:2} into target
         // {a:9} without overwrite gives {a:9, b:2}.
         if (target.get(key) != null) {
            if (!overwrite)
               continue;

            target.remove(key);
            target.put(key, value);
         }
         else
            target.put(key, value);
      }
   }
}
