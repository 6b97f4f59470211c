/*
 * Lets an action run at most once per interval: shouldRun accepts a time only when at least
 * interval has passed since the last accepted one, and records it.
 */
package app.archive;

public class RateLimiter {
    private long lastTime;
    private long interval;

    public RateLimiter(long time) {
        this.interval = time;
    }

    public boolean shouldRun(long time) {
        if (time - this.lastTime < this.interval) {
            return false;
        }
        this.lastTime = time;
        return true;
    }
}
