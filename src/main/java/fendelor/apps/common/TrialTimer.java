/*
 * Tracks a trial period of 1200000 ms (20 minutes) that survives restarts by storing progress
 * under the PTIME property, as "p" plus elapsed milliseconds or "c" plus the completion time.
 * start uses that value to decide whether to schedule a timer for the time left. saveElapsed adds
 * this session's time, and the timer's run records completion. While the timer exists, isAllowed
 * is true and checkPermission passes that state to the anchor validator; otherwise flag bits added
 * through addFlags decide.
 */
package fendelor.apps.common;

import java.util.Timer;
import java.util.TimerTask;

import app.airspace.MapView;
import app.license2.LicenseManager;
import app.core.PropertyManager;
import app.map.anchor.AnchorValidator;

public class TrialTimer extends TimerTask {

    public static long startTime;
    public static boolean running;
    
    /**
     * Trial time left when the timer was scheduled; getRemainingTime subtracts the time since
     * startTime from it.
     */
    private static long remainingMillis;
    private static int flags;
    
    private static Timer timer;
    public static AnchorValidator licenseManager;
    
    static {
        licenseManager = new AnchorValidator(LicenseManager.getInstance());
    }

    public static long getRemainingTime() {
        // Example: resumed with 300000 ms already used, remainingMillis is 900000, and 60000 ms
        // later this returns 840000.
        long currentRemaining = remainingMillis - (System.currentTimeMillis() - startTime);
        return currentRemaining;
    }

    public static boolean isAllowed() {
        if(isTimerRunning()) {
            return true;
        }
        return hasFlag(16);
    }
    
    public static boolean isUnlocked(int groupId) {
        // Group ids 2 and above are always unlocked; lower ids need flag 8, and the running timer
        // does not count here.
        return (groupId >= 2 || hasFlagOrTimer(8, false));
    }
    
    public static Permission checkPermission(MapView mapView, int zoomLevel, int x, int y) {
        return licenseManager.isValid(isTimerRunning(), mapView, zoomLevel, x, y);
    }
    
    public static String getLicenseInfo() {
        return licenseManager.describe();
    }
    
    public static boolean hasFlag(int test) {
        return (test & flags) != 0;
    }

    public static void start() {
        running = false;
        // running stays false unless a timer is scheduled below, so saveElapsed writes nothing
        // when no trial runs.
        startTime = System.currentTimeMillis();
        try {
            String past = PropertyManager.getInstance().getValue("PTIME");
            if (past != null) {
                if (past.startsWith("p")) {
                    long pt = Long.parseLong(past.substring(1));
                    // Example: a stored "p300000" schedules expiry in 900000 ms, while "p1200000"
                    // or more marks the trial completed instead.
                    if (pt < 1200000) {
                        timer = new Timer();
                        remainingMillis = (1200000 - pt);
                        timer.schedule(new TrialTimer(), remainingMillis);
                        running = true;
                    } else {
                        saveCompletion();
                    }
                    // The stored value is kept unchanged here so that saveElapsed can later add
                    // this session's time to it.
                    return;
                } else if (past.startsWith("c")) {
                    long completed = Long.parseLong(past.substring(1));
                    // A completed trial restarts in full only after more than 36000000 ms (10
                    // hours) since completion; otherwise no timer runs.
                    if ((startTime - completed) > (1000 * 60 * 60 * 10)) {
                        timer = new Timer();
                        remainingMillis = (1200000);
                        timer.schedule(new TrialTimer(), remainingMillis);
                        running = true;
                    }
                    return;
                }
            }
            // No stored value, or one with another prefix such as the empty string left by
            // clearStoredTime, starts a fresh trial.
            timer = new Timer();
            remainingMillis = (1200000);
            timer.schedule(new TrialTimer(), remainingMillis);
            running = true;
        } catch (Exception e) {
            ;
        }
        // Reached only for a fresh trial or a failure; for a fresh trial it stores "p" with about
        // 0 ms elapsed.
        saveElapsed();
    }

    public static void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // Clearing flags also removes any rights granted through addFlags.
        startTime = 0;
        running = false;
        flags = 0;
    }

    public static void reset() {
        TrialTimer.licenseManager.reset();
    }
    
    private static boolean isTimerRunning() {
        return timer != null;
    }

    public static void clearStoredTime() {
        try {
            PropertyManager.getInstance().putValue("PTIME", "");
        } catch (Exception e) {
            ;
        }
    }

    public static void saveElapsed() {
        try {
            if (running) {
                long elapsed = System.currentTimeMillis() - startTime;
                String past = PropertyManager.getInstance().getValue("PTIME");
                // Example: a stored "p300000" plus 60000 ms this session writes "p360000"; any
                // other stored value is replaced by this session's time alone.
                if (past != null && past.startsWith("p")) {
                    long pt = Long.parseLong(past.substring(1));
                    elapsed += pt;
                }
                PropertyManager.getInstance().putValue("PTIME", "p" + elapsed);
            }
        } catch (Exception e) {
            ;
        }
    }

    public static void saveCompletion() {
        try {
            running = false;
            PropertyManager.getInstance().putValue("PTIME", "c" + System.currentTimeMillis());
        } catch (Exception e) {
            ;
        }
    }

    public static void addFlags(int add) {
        // Bits only accumulate; stop is the one place that clears them.
        flags |= add;
    }
    
    private static boolean hasFlagOrTimer(int test, boolean timerTest) {
        if(timerTest && isTimerRunning()) {
            return true;
        }
        return hasFlag(test);
    }

    @Override
    public void run() {
        // On expiry the timer is dropped, so isAllowed and checkPermission no longer see a running
        // trial, and the completion time is stored for the 10-hour wait in start.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        saveCompletion();
    }
}
