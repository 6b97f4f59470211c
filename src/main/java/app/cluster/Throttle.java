/*
 * Runs a task at most once per interval unless forced. The first call always runs, because lastRun
 * starts at zero.
 */
package app.cluster;

public class Throttle{
    private long lastRun;
    private int intervalSeconds;
    
    public Throttle(int intervalSeconds){
        this.intervalSeconds = intervalSeconds;
    }
    
    public void runIfDue(Runnable task, boolean force){
        long now = System.currentTimeMillis();
        // Integer division means the elapsed time must exceed the interval in whole seconds; with
        // 5 seconds, at least 6000 ms must pass.
        if( (((now - lastRun) / 1000) > intervalSeconds) || lastRun == 0 || force){
            task.run();
            lastRun = System.currentTimeMillis();
        }
    }
}
