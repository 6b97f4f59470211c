/*
 * Dialog action that sends an SMS through SmsHandler, taking the text from target and the number
 * from phoneNumber, both after expandBraces; its error message is errNmsSettingHint.
 */
package app.license.dialog;

import app.nms.SmsHandler;

import shared.onyx.lang.StringTable;

public class SendSmsAction extends DialogAction
{
   private String target;
   private String phoneNumber;

   public SendSmsAction(String title, String target, String phoneNumber)
   {
      super();

      this.title = title;
      this.target = target;
      this.phoneNumber = phoneNumber;

      this.message = StringTable.errNmsSettingHint;
   }

   public void execute()
   {
      SmsHandler.getInstance().sendSmsMessage(expandBraces(target), expandBraces(phoneNumber), false);
   }
}
