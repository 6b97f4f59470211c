/*
 * One asynchronous step; a chain advances only when its step runs done.
 */
package fendelor.map.chain;

import app.map4.MapTaskListener;

public abstract class MapStep
{
   public abstract void execute(MapTaskListener view, Runnable done);
}
