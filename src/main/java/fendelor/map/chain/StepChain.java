/*
 * Builds and runs an ordered list of map steps, each started only after the previous one calls its
 * completion callback. accept resets the position to zero and runs the first step. Each step's
 * done Runnable re-enters runStep, which takes the next step until the list is exhausted.
 * Navigation hooks are stored separately and run only when notifyHooks is called, never as part of
 * a step run. create assembles the usual sequence from a builder's flags.
 */
package fendelor.map.chain;

import app.util.ObjectList;
import app.util.Receiver;

import fendelor.apps.common.AppContext;
import fendelor.apps.common.AppHost;
import fendelor.apps.common.MapItemBuilder;
import fendelor.apps.navBrowser.y.DownloadOnlineMapStep;
import fendelor.apps.navBrowser.y.b.InitStep;
import fendelor.apps.navBrowser.y.b.StepContext;
import app.map4.MapListScreen;
import app.map4.MapTaskListener;

public class StepChain implements Receiver<MapListScreen>
{
   // ///////////////////////////////////////////////////////
   // Variables
   // ///////////////////////////////////////////////////////

   private int stepIndex;
   private ObjectList<MapStep> steps = new ObjectList<MapStep>();
   private ObjectList<InitStep> navigationHooks = new ObjectList<InitStep>();
   private AppHost app;

   // ///////////////////////////////////////////////////////
   // Constructors
   // ///////////////////////////////////////////////////////

   public StepChain(AppHost app)
   {
      this.app = app;
   }

   /**
    * Order matters: question or map load, then overlay, then state clearing, then the description
    * alert; e.g. with isAnimated false and isEnabled true the chain is overlay, clear, alert.
    */
   public static StepChain create(AppHost app, MapItemBuilder builder)
   {
      StepChain c = new StepChain(app);
      c.addHookIf(builder.isSelectable(), new DownloadOnlineMapStep(app));
      c.addStepIf(builder.isAnimated(), new ServiceStep(new LoadMapStep(builder.getMap()), builder.getLabel()));
      c.addStepIf(builder.isEnabled(), new LoadOverlayStep(builder.getMap()));
      c.addStep(new ClearStateStep(AppContext.getApp()));
      c.addStep(new PrefetchStep(builder.getDescription()));
      return c;
   }

   // ///////////////////////////////////////////////////////
   // Methods
   // ///////////////////////////////////////////////////////

   public StepChain addStep(MapStep step)
   {
      // Null steps are dropped here, so runStep never meets a null entry.
      if (step != null) steps.add(step);
      return this;
   }

   public StepChain addStepIf(boolean cond, MapStep step)
   {
      if (cond) addStep(step);
      return this;
   }

   public StepChain addHookIf(boolean cond, InitStep step)
   {
      if (cond) navigationHooks.add(step);
      return this;
   }

   // ///////////////////////////////////////////////////////
   // Overridden
   // ///////////////////////////////////////////////////////

   @Override
   public void accept(MapListScreen listener)
   {
      // Resetting the index lets the same chain be replayed from its first step on every accept.
      stepIndex = 0;
      runStep(listener);
   }

   void runStep(final MapTaskListener listener)
   {
      // Past the last step the recursion just stops, with no final callback; each done call
      // advances exactly one position through the shared stepIndex.
      if (stepIndex >= steps.size()) return;
      MapStep step = steps.get(stepIndex++);
      step.execute(listener, new Runnable()
      {
         @Override
         public void run()
         {
            runStep(listener);
         }
      });
   }

   public void notifyHooks()
   {
      // Every hook gets a fresh context holding only the host, with the other two arguments passed
      // as null.
      StepContext c = new StepContext(app, null, null);
      for (InitStep step : navigationHooks)
         step.dispatch(c);
   }
}
