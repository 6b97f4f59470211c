/*
 * A chain step that passes its map descriptor and the completion callback to the listener's
 * onTaskStart; the chain advances only when the listener runs done.
 */
package fendelor.map.chain;

import app.map4.MapTaskListener;
import fendelor.map.descriptor.MapDescriptor2;

public class LoadMapStep extends MapStep
{
   private MapDescriptor2 layerRef;

   public LoadMapStep(MapDescriptor2 layerRef)
   {
      this.layerRef = layerRef;
   }

   // //////////////////////////////////////////////////
   // Overridden
   // //////////////////////////////////////////////////

   @Override
   public void execute(MapTaskListener view, Runnable done)
   {
      view.onTaskStart(layerRef, done);
   }
}
