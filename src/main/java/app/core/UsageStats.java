package app.core;

/**
 * Counts how often some features are used during this run.
 */
public class UsageStats {
    private static UsageStats instance;

    public int menuOpenCount, docsOpenCount, tourLoadCount, trackInfoCount, locationStarts;

    /**
     * synchronized so the first callers on two threads get one shared instance; the counts start
     * from zero in each process.
     */
    public static synchronized UsageStats getInstance() {
        if (instance == null)
            instance = new UsageStats();
        return instance;
    }
}
