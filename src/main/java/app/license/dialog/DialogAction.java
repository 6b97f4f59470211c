/*
 * Base class for actions that a license dialog runs: run calls the subclass's execute and rethrows
 * any exception as a RuntimeException, and resolveKey answers placeholder keys from the properties
 * map.
 */
package app.license.dialog;

import app.util.PropertyMap2;
import app.util.TextUtils2;

import shared.onyx.lang.StringTable;

public abstract class DialogAction extends TextUtils2 implements Runnable
{
   public PurchaseForm dialog;
   public PropertyMap2 properties;

   protected String title;
   protected String message;

   public DialogAction()
   {
      this.message = "";
   }

   public void run()
   {
      try {
         execute();
      }
      catch(Exception ex)
      {
         // The error text joins the prefix, title, a closing quote, a newline, the action's
         // message and then the cause's message when there is one.
         String msg = StringTable.errExecutingPrefix + title + "\"" + "\n" + message;
         if (ex.getMessage() != null)
            msg += ex.getMessage();

         throw new RuntimeException(msg);
      }
   }

   @Override
   public String resolveKey(String key)
   {
      // properties must be assigned before anything resolves keys, or this call fails.
      return properties.getString(key);
   }

   public abstract void execute();
}
