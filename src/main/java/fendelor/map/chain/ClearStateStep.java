/*
 * A chain step that tells the host's map control to clear its state, then runs the completion
 * callback right away so the chain moves on without waiting.
 */
package fendelor.map.chain;

import fendelor.apps.common.AppHost;
import app.map4.MapTaskListener;

public class ClearStateStep extends MapStep
{
   private AppHost app;

   public ClearStateStep(AppHost app)
   {
      this.app = app;
   }

   // //////////////////////////////////////////////////
   // Overridden
   // //////////////////////////////////////////////////

   @Override
   public void execute(MapTaskListener view, Runnable done)
   {
      app.getMapControl().clearState();
      if (done != null) done.run();
   }
}
