/*
 * Keeps one shared list of 38 statistics, each built with the index it gets in the list, and
 * routes work to them by type. GameListener, which start registers with LocationProvider, forwards
 * each fix to onGameUpdate, and that passes good fixes to the type-3 statistics. updateFromGame
 * reaches chosen statistics, and dispatchEvent reaches the type-4 ones. start also schedules a
 * one-second timer that updates the session duration and tells listeners with key 0, while refresh
 * resets and recomputes the type-4 statistics and tells them with key 1. stop, finish and destroy
 * each cancel the tick and the location registration; finish leaves the Timer for reuse, and
 * destroy also drops the singleton.
 */
package app.stats;

import java.util.Timer;
import java.util.TimerTask;

import app.location2.LocationProvider;
import app.pager.ProfileSettings;
import app.smoothing.LevelSource;
import app.smoothing.SpeedLevelTracker;
import app.statistic.AltitudeValue;
import app.statistic.AltitudeMaxTrack;
import app.statistic.AltitudeMinLap;
import app.statistic.AltitudeMinTrack;
import app.statistic.AscentCurrentStatistic;
import app.statistic.AscentStatistic;
import app.statistic.BearingStatistic;
import app.statistic.DescentCurrentStatistic;
import app.statistic.DescentStatistic;
import app.statistic.DistanceEndStatistic;
import app.statistic.DistanceLapStatistic;
import app.statistic.DistanceStartStatistic;
import app.statistic.DistanceTrackStatistic;
import app.statistic.DurationLap;
import app.statistic.DurationTrack;
import app.statistic.ElevationGainStat;
import app.statistic.ElevationLossNextStatistic;
import app.statistic.ElevationLossStatistic;
import app.statistic.ElevationStatistic;
import app.statistic.HeartRateAvgLap;
import app.statistic.HeartRateAvgTrack;
import app.statistic.HeartRateMaxLap;
import app.statistic.HeartRateMaxTrack;
import app.statistic.HeartRateStatistic;
import app.statistic.LapPointStatistic;
import app.statistic.MaxElevationStatistic;
import app.statistic.MaxSpeedLastStatistic;
import app.statistic.MaxSpeedStatistic;
import app.statistic.PaceAverageLastStatistic;
import app.statistic.PaceAverageStatistic;
import app.statistic.RouteStatistic;
import app.statistic.SmoothedSpeedStatistic;
import app.statistic.SpeedAvgLap;
import app.statistic.SpeedAvgTrack;
import app.statistic.SpeedMaxLap;
import app.statistic.SpeedMaxTrack;
import app.statistic.SpeedStatistic;
import app.statistic.RouteElevationGainStat;
import app.filter.Filter;
import app.geo.Coordinate;
import app.geo.Fix;
import app.geo.FixSource;
import app.geo.Receiver;
import app.util.ObjectList;
import fendelor.apps.common.AppContext;

/**
 * The StatisticsManagerImpl controls how the statistics will be used, and
 * retrieved.
 */
public class StatisticsManagerImpl implements StatisticsManager, GameUpdateListener {

	/**
	 * Time update listener based on Java.lang.Timer.
	 */
	private Timer timer;
	/**
	 * Null when no tick is scheduled; start creates a task only when this is null.
	 */
	private TimerTask timerTask;

	/**
	 * The single instance of the class.
	 */
	private static StatisticsManagerImpl instance;

	/**
	 * The listener tied to this manager
	 */
	FixSource statsListener = null;

	/**
	 * The listener tied to this manager
	 */
	LevelSource player = null;

	/** The list of listeners that must be informed on change events */
	private ObjectList listeners = null;

	/** A list of the staticstics we are tracking */
	private ObjectList<StatisticValue> statistics = null;

	/**
	 * The same object as the first list entry, kept for direct timer and finish updates.
	 */
	private DurationTrack sessionStat;

	/**
	 * Source given to the last start; a different non-null source causes a full reset.
	 */
	private Object owner;
	/** True while started */
	private boolean running;


	/**
	 * Private constructor to enforce singleton instance.
	 */
	private StatisticsManagerImpl() {
		super();

		// Each statistic is given statistics.size() before it is appended, so its number equals
		// its index, which is the index getStatisticAt looks up. Inserting or reordering entries
		// shifts every later index.
		statistics = new ObjectList<StatisticValue>(33);
		listeners = new ObjectList(10);
		// Set before any statistic is built, so a getInstance call made during their construction,
		// such as the one in StatisticValue's static block, gets this object instead of starting a
		// second construction.
		instance = this;
		statsListener = new GameListener();
		sessionStat = new DurationTrack(statistics.size());

		statistics.append(sessionStat);
		statistics.append(new ElevationStatistic(statistics.size()));
		statistics.append(new ElevationGainStat(statistics.size()));
		statistics.append(new LapPointStatistic(statistics.size()));
		statistics.append(new RouteStatistic(statistics.size()));
		statistics.append(new DurationLap(statistics.size()));
		statistics.append(new MaxElevationStatistic(statistics.size()));
		statistics.append(new AltitudeMaxTrack(statistics.size()));
		statistics.append(new AltitudeMinLap(statistics.size()));
		statistics.append(new AltitudeMinTrack(statistics.size()));
		statistics.append(new AscentStatistic(statistics.size()));
		statistics.append(new AscentCurrentStatistic(statistics.size()));
		statistics.append(new DescentStatistic(statistics.size()));
		statistics.append(new DescentCurrentStatistic(statistics.size()));
		statistics.append(new SpeedMaxTrack(statistics.size()));
		statistics.append(new SpeedMaxLap(statistics.size()));
		statistics.append(new SpeedAvgTrack(statistics.size()));
		statistics.append(new SpeedAvgLap(statistics.size()));
		statistics.append(new DistanceEndStatistic(statistics.size()));
		statistics.append(new DistanceStartStatistic(statistics.size()));
		statistics.append(new DistanceTrackStatistic(statistics.size()));
		statistics.append(new DistanceLapStatistic(statistics.size()));

		statistics.append(new SmoothedSpeedStatistic(statistics.size()));
		statistics.append(new SpeedStatistic(statistics.size()));

		statistics.append(new ElevationLossStatistic(statistics.size()));
		statistics.append(new ElevationLossNextStatistic(statistics.size()));
		statistics.append(new MaxSpeedStatistic(statistics.size()));
		statistics.append(new MaxSpeedLastStatistic(statistics.size()));
		statistics.append(new PaceAverageStatistic(statistics.size()));
		statistics.append(new PaceAverageLastStatistic(statistics.size()));
		statistics.append(new BearingStatistic(statistics.size()));

		statistics.append(new HeartRateStatistic(statistics.size()));
		statistics.append(new HeartRateMaxTrack(statistics.size()));
		statistics.append(new HeartRateAvgTrack(statistics.size()));
		statistics.append(new HeartRateMaxLap(statistics.size()));
		statistics.append(new HeartRateAvgLap(statistics.size()));
		statistics.append(new RouteElevationGainStat(statistics.size()));
		statistics.append(new AltitudeValue(statistics.size()));

		statistics.size();
		boolean[] tmp = new boolean[statistics.size()];

		// The tracker is cast to ChangeListener and added to the listeners, so it gets the key 0
		// ticks and the key 1 refreshes.
		player = new SpeedLevelTracker();
		addListener((ChangeListener) player);

		ProfileSettings.getInstance().initialize();

		// Initial reset of the session statistics; it is skipped when no AppContext app exists
		// yet.
		refresh();
	}


	/**
	 * Creates the manager on first use, checking again under the class lock so two threads do not
	 * both build it.
	 */
	public static StatisticsManager getInstance() {
		if (instance == null) {
			synchronized (StatisticsManagerImpl.class) {
				if (instance == null) {
					instance = new StatisticsManagerImpl();
				}
			}
		}
		return instance;
	}

	/**
	 * Stops the timer and location listening, then drops the singleton, so the next getInstance
	 * builds a fresh list of new statistics.
	 */
	public static void destroy() {
		if (instance != null) {
			instance.stop(null);
			instance = null;
		}
	}


	private void refreshSessionStats() {
		for (int i = 0; i < statistics.size(); i++) {
			StatisticValue v = statistics.elementAt(i);
			if (v.type == 4) {
				// Event 3 with no fix asks each session statistic to recompute.
				v.update(null, 3);
			}
		}
	}

	private void notifyListeners(int key) {
		// Listeners are called in registration order on the caller's thread, which is the Timer
		// thread for ticks.
		for (int i = 0; i < listeners.size(); i++) {
			ChangeListener l = (ChangeListener) listeners.elementAt(i);
			l.onChange(key);
		}
	}


	/**
	 * Terminates the timer and stops receiving events from the LocationProvider.
	 */
	private void unregisterTimer() {
		try {
			if (timerTask != null) {
				// Cancelling only the task keeps the Timer, so a later start can schedule a new
				// task on it.
				timerTask.cancel();
				timerTask = null;
			}
			if (LocationProvider.instance != null) {
				LocationProvider.instance.removeLocationListener(statsListener);
			}
		} catch (Exception t) {
			t.printStackTrace();
		}
	}

	/**
	 * Duplicates are ignored, so each listener is called once per notification.
	 */
	public void addListener(ChangeListener aListener) {
		if (!listeners.contains(aListener))
			listeners.append(aListener);
	}


	public void onGameUpdate(Fix f) {
		// Example: quality 2 with altitude 120 passes, while quality 1, a null fix or altitude 0
		// is dropped.
		boolean showOnTime = (f != null && f.getQuality() > 1 && f.getPosition().getAltitude() != 0);
		if (showOnTime) {
			for (int i = 0; i < statistics.size(); i++) {
				StatisticValue v = statistics.elementAt(i);
				if (v.type == 3) {
					v.update(f, 1);
				}
			}
		}
	}


	public void dispatchEvent(Coordinate event) {
		for (int i = 0; i < statistics.size(); i++) {
			StatisticValue v = statistics.elementAt(i);
			// Only type-4 statistics see events, always with event key 4.
			if (v.type == 4) {
				v.onEvent(event, 4);
			}
		}
	}


	public ObjectList<StatisticValue> getStatistics(final int type) {
		// Type 1 returns the manager's own list. Type 2 returns a filtered list of enabled
		// entries, and any other type returns enabled entries that also match that type.
		if (statistics.isEmpty()) {
			return null;
		} else if (type == 1) {
			// return all values
			return statistics;
		} else if (type == 2) {
			// return only the enabled values
			return statistics.filter(new Filter<StatisticValue>() {
				@Override
				public boolean test(StatisticValue aValue) {
					return aValue.isEnabled();
				}
			});
		} else {
			// return only the enabled values of the specified type
			return statistics.filter(new Filter<StatisticValue>() {
				@Override
				public boolean test(StatisticValue aValue) {
					return aValue.isEnabled() && aValue.getType() == type;
				}
			});
		}
	}


	public void updateFromGame(Fix g) {
		// Each lookup gives null for an out-of-range position, which is then skipped; all these
		// updates use event 4.
		StatisticValue v = getStatisticAt(SmoothedSpeedStatistic.key);
		if (v != null) {
			v.update(g, 4);
		}
		v = getStatisticAt(ElevationStatistic.lastElevationKey);
		if (v != null) {
			v.update(g, 4);
		}

		// Distance to end and from start are updated only while the app has a current track.
		if (AppContext.getApp().getTrack().getCurrentTrack() != null) {
			v = getStatisticAt(DistanceEndStatistic.position);
			if (v != null) {
				v.update(g, 4);
			}
			v = getStatisticAt(DistanceStartStatistic.position);
			if (v != null) {
				v.update(g, 4);
			}
		}
	}


	/**
	 * Example: with 38 entries, positions 0 to 37 are valid, and 38 or -1 give null.
	 */
	public StatisticValue getStatisticAt(int position) {
		/*
		 * Check the value requested is within legal ranges.
		 */
		if (position >= statistics.size() || position < 0)
			return null;
		return statistics.elementAt(position);
	}


	public void stop(Object source) {
		unregisterTimer();
		// The Timer itself is cancelled here too, so the next start creates a new one.
		if (timer != null) {
			timer.cancel();
		}
		timer = null;
		// Ownership is cleared only by the source that holds it; a null source never changes the
		// owner.
		if (source != null && source == owner) {
			owner = null;
		}
		running = false;
	}


	public boolean isRunning() {
		return running;
	}


	/**
	 * Adapter registered with LocationProvider; getCapacity returns 0.
	 */
	public class GameListener implements FixSource {
		public int getCapacity() {
			return 0;
		}

		/**
		 * Goes through getInstance rather than the enclosing object, so fixes reach whichever
		 * manager is current.
		 */
		public void dispatchFix(Receiver aReceiver, Fix update) {
			// forward game update to the manager's dedicated method
			((GameUpdateListener) StatisticsManagerImpl.getInstance()).onGameUpdate(update);
		}

	}


	public void refresh() {
		if (AppContext.getApp() == null)
			return;
		AppContext.getApp().getTrack().getCurrentTrack();
		// The reset comes before refreshSessionStats so the recompute starts from the no-value
		// sentinel.
		resetByType(4);
		refreshSessionStats();
		notifyListeners(1);
	}


	public void start(Object source) {
		try {
			// The same source restarts without a reset, and a null source also keeps the values;
			// type 1 resets every statistic.
			if (source != null && source != owner) {
				resetByType(1);
			}
			running = true;
			LocationProvider.getInstance().onLocationChanged(statsListener);
		} catch (Exception t) {
			t.printStackTrace();
		}
		// The owner is recorded even when the registration above threw.
		owner = source;
		if (timer == null)
			timer = new Timer();
		// Repeated start calls keep a single task, so ticks are never doubled.
		if (timerTask == null) {
			timerTask = new TimerTask() {
				public void run() {
					sessionStat.update(null, 1);
					notifyListeners(0);
				}
			};
			// The first tick runs at once, then every 1000 ms on the Timer thread.
			timer.schedule(timerTask, 0, 1000); // 1 second update
		}
	}


	public void finish() {
		unregisterTimer();
		// Event 2 tells the session duration that tracking has finished, sent after the tick task
		// is cancelled.
		sessionStat.update(null, 2);
	}


	public LevelSource getPlayer() {
		return player;
	}


	/**
	 * Resets all values of the specified type, or all values when the type is 1.
	 * 
	 * @param type
	 */
	public void resetByType(int type) {
		for (int i = 0; i < statistics.size(); i++) {
			StatisticValue v = statistics.elementAt(i);
			// Type 1 matches every statistic, whatever its own type.
			if (v.getType() == type || type == 1) {
				v.reset();
			}
		}
	}
}
