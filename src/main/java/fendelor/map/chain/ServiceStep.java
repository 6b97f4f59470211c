/*
 * A step that asks the user a question made from its key and, on cancel, runs the fallback step
 * instead of finishing; with a null or empty key the fallback runs without asking.
 */
package fendelor.map.chain;

import app.ui.ActionLabel;
import app.ui.ActionListener;
import app.ui.WidgetContract;
import app.ui2.Alerts;
import app.util.TextUtils2;

import shared.onyx.lang.StringTable;

import app.map4.MapTaskListener;

public class ServiceStep extends MapStep
{
   private MapStep fallback;
   private String key;

   public ServiceStep(MapStep fallback, String key)
   {
      this.fallback = fallback;
      this.key = key;
   }

   // ///////////////////////////////////////
   // Overridden
   // ///////////////////////////////////////

   @Override
   public void execute(final MapTaskListener listener, final Runnable done)
   {
      if (TextUtils2.isNullOrEmpty(key)) fallback.execute(listener, done);
      else
         Alerts.showAlertWithOk(StringTable.question, key, new ActionListener()
         {
            @Override
            public void onItemAction(ActionLabel source, WidgetContract widget)
            {
               // Cancel hands the same done callback to the fallback, so the chain advances when
               // the fallback completes; any other action finishes this step directly.
               if (source == Alerts.cancelCommand) fallback.execute(listener, done);
               else if (done != null) done.run();
            }
         });
   }
}
