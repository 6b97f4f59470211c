/*
 * Base for menu actions that work on a track. invoke resolves the target from the context pair:
 * the key is the AppHost, and the value is a TrackTarget or, failing that, the current track.
 * runWithTrack then calls the subclass's execute, first opening the track in the background when
 * needsTrack is set and only a name is known. applyResult runs an Acceptor on the task executor
 * under a busy ticker, and isEnabledFor decides which menus list the action.
 */
package app.track.action;

import app.menu.AbstractMenuItem;
import app.menu.KeyValuePair;
import app.menu.Level;
import app.track.QueryOptionsFactory;
import app.track.Track;
import app.ui2.DisplayController2;
import app.util.Acceptor;
import app.util.DataException;
import app.util.Logger2;
import app.util.MenuItem2;
import app.util.ObjectUtils;
import app.util.Session;
import app.util.Task;
import app.util.TaskExecutor;

import shared.onyx.lang.StringTable;

import fendelor.apps.common.AppContext;
import fendelor.apps.common.AppHost;

public abstract class TrackAction extends AbstractMenuItem {

    private TrackMenuType[] menus;
    private boolean needsTrack;

    /**
     * needsTrack makes runWithTrack open the track in the background when the target holds only a
     * name.
     */
    public TrackAction(MenuItem2 parent, TrackMenuType[] menu, boolean needsTrack) {
        super(parent, Level.LOW);
        this.menus = menu;
        this.needsTrack = needsTrack;
    }

    public TrackAction(MenuItem2 parent, TrackMenuType[] menu) {
        this(parent, menu, false);
    }

    public TrackAction(MenuItem2 parent, TrackMenuType menu) {
        this(parent, new TrackMenuType[] {
                menu
            });
    }

    private void runWithTrack(final AppHost app, final TrackTarget track) throws Exception {
        ObjectUtils.requireNonNull(app, "Application must not be null!");
        ObjectUtils.requireNonNull(track, "Track must not be null!");

        // On the background path, execute failures are caught in runSafely and logged, while on
        // the direct path below they propagate to the caller of invoke.
        if (needsTrack && track.getTrack() == null) {
            TaskExecutor.executeDefault(new Task() {

                @Override
                public void init() {
                    // Runs on the executor and opens the track by its display name with default
                    // query options.
                    Track trackObject = Track.openWithMirror(QueryOptionsFactory.getInstance().createDefault(), track.getDisplayName());
                    track.setTrack(trackObject);
                }

                @Override
                public void complete() {
                    // If init failed, error is set, the failure is logged and execute is skipped.
                    if (error != null) {
                        showError(error);
                    } else {
                        runSafely(app, track);
                    }
                }
            });
        } else {
            execute(app, track);
        }
    }

    private void runSafely(AppHost app, TrackTarget track) {
        try {
            execute(app, track);
        } catch (Exception e) {
            showError(e);
        }
    }

    /**
     * Override this to gain execution
     */
    public abstract void execute(AppHost app, TrackTarget track) throws Exception;

    /**
     * Returns true only while an application with a current track exists.
     */
    @Override
    public boolean isDebug() {
        return AppContext.getApp() != null && AppContext.getApp().getTrack() != null && AppContext.getApp().getTrack().getCurrentTrack() != null;
    }

    @Override
    public Object invoke(KeyValuePair context, Session callFactory) throws Exception {
        if (context == null) {
            throw new Exception("Execution context must not be null!");
        }
        AppHost application = (AppHost) context.getKey();
        if (application == null) {
            throw new Exception("Context is not of type IApplication?");
        }
        // Any value that is not a TrackTarget, including null, falls back to the application's
        // current track.
        if (context.getValue() != null && context.getValue() instanceof TrackTarget) {
            TrackTarget track = (TrackTarget) context.getValue();
            // A target with neither a track nor a name cannot be resolved and is rejected.
            if (track.getTrack() == null && track.getName() == null) {
                throw new Exception("Invalid TrackNameOrTrack!");
            }
            runWithTrack(application, (TrackTarget) context.getValue());
        } else {
            Track track = application.getTrack().getCurrentTrack();
            if (track == null) {
                throw new DataException(StringTable.noTrackOpen);
            }
            runWithTrack(application, new TrackTarget(track));
        }
        return null;
    }

    protected void showError(Throwable t) {
        // A null throwable adds no detail text to the logged message.
        String details = t != null ? " '" + t.getMessage() + "'" : "";
        Logger2.error(StringTable.errOperationFailed + " '" + getAppName() + details, t);
    }

    /**
     * hideBusy runs in complete on both outcomes, and on success the track is cleared if it is
     * still the current one.
     */
    protected void applyResult(final AppHost application, final Track track, final Acceptor<Track> item) {
        showBusy();
        TaskExecutor.executeDefault(new Task() {

            @Override
            public void init() {
                item.accept(track);
            }

            @Override
            public void complete() {
                hideBusy();
                if (error != null) {
                    showError(error);
                } else {
                    clearTrackIfCurrent(application, track);
                }
            }
        });
    }

    protected void clearTrackIfCurrent(AppHost application, Track track) {
        // Compared by identity, so a distinct Track object with equal content leaves the current
        // track in place.
        if (application.getTrack().getCurrentTrack() == track) {
            application.getTrack().clear();
        }
    }

    /**
     * Tells whether this action belongs to the given menu; no menus means all menus.
     */
    public boolean isEnabledFor(TrackMenuType type) {
        if (menus == null || menus.length == 0) {
            return true;
        }

        for (TrackMenuType item : menus) {
            if (item == type) {
                return true;
            }
        }
        return false;
    }

    protected void showBusy() {
        DisplayController2.setTicker(true, getAppName());
    }

    protected void hideBusy() {
        DisplayController2.setTicker(false, getAppName());
    }
}
