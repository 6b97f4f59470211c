/*
 * A step that shows an informational alert with its stored text and continues the chain only after
 * the user acts on that alert.
 */
package fendelor.map.chain;

import app.ui.ActionLabel;
import app.ui.ActionListener;
import app.ui.WidgetContract;
import app.ui2.Alerts;
import app.util.TextUtils2;

import shared.onyx.lang.StringTable;

import app.map4.MapTaskListener;

public class PrefetchStep extends MapStep
{
   private String serviceName;

   public PrefetchStep(String serviceName)
   {
      this.serviceName = serviceName;
   }

   // ///////////////////////////////////////
   // Overridden
   // ///////////////////////////////////////

   @Override
   public void execute(final MapTaskListener listener, final Runnable done)
   {
      // Null or empty text skips the alert and continues at once, so the chain does not wait on a
      // dialog that is never shown.
      if (TextUtils2.isNullOrEmpty(serviceName))
      {
         if (done != null) done.run();
         return;
      }
      Alerts.showAlertWithListener(StringTable.infoHeader, serviceName, new ActionListener()
      {
         @Override
         public void onItemAction(ActionLabel source, WidgetContract widget)
         {
            if (done != null) done.run();
         }
      });
   }
}
