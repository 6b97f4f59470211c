package app.location2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import java.time.Duration;
import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.location.LocationService;
import javax.microedition.midlet.MidletTestRunner;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import app.geo.Coordinate;
import app.geo.Fix;
import app.geo.FixSource;
import app.geo.Receiver;
import app.gps.GpsLocation;
import app.map4.MapTileTest;
import app.track.Track;
import app.ui.ListScreen;
import app.util.MenuItem2;
import app.statistic.DistanceTrackStatistic;
import app.stats.StatisticValue;
import app.stats.StatisticsManagerImpl;
import fendelor.apps.common.AppContext;
import fendelor.apps.navBrowser.StartApp;

@RunWith(MidletTestRunner.class)
public class LocationProviderTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static ServiceController<LocationService> service;

	/** The service goes with the test's app, as the app's process would end. */
	@After
	public void stopTheService() {
		if (service != null)
			service.destroy();
		service = null;
	}

	/**
	 * A fix from Android's LocationManager reaches a listener registered with the app's provider,
	 * and the map, which publishes it to the location history as a GpsLocation.
	 */
	@Test
	public void aPlatformLocationReachesARegisteredListener() throws Exception {
		StartApp.start();
		final List<Fix> fixes = new CopyOnWriteArrayList<Fix>();
		LocationProvider provider = LocationProvider.getInstance();
		provider.onLocationChanged(new FixSource() {
			@Override
			public void dispatchFix(Receiver receiver, Fix fix) {
				if (fix != null)
					fixes.add(fix);
			}

			@Override
			public int getCapacity() {
				return 0;
			}
		});
		final List<Coordinate> history = new CopyOnWriteArrayList<Coordinate>();
		AppContext.getApp().getLocationHistory().addListener(history::add);
		provider.start(1);
		locate(47.5, 8.25, history);
		assertFalse(fixes.isEmpty());
		Fix fix = fixes.get(0);
		assertEquals(47.5, fix.getPosition().getLatitude(), 1e-9);
		assertEquals(8.25, fix.getPosition().getLongitude(), 1e-9);
		assertTrue(history.get(0) instanceof GpsLocation);
		assertEquals(47.5, history.get(0).getLatitude(), 1e-9);
		assertEquals(47.5, AppContext.getApp().getMapControl().getLastPosition().getLatitude(), 1e-9);
	}

	/**
	 * The location service that the app starts for its fixes runs in the foreground, with a
	 * notification whose tap intent says it is immutable, as Android 12 on requires (Robolectric
	 * does not refuse one that does not).
	 */
	@Test
	public void theStartedLocationServiceRunsInTheForegroundWithAnImmutableNotificationIntent() throws Exception {
		StartApp.start();
		final List<Coordinate> history = new CopyOnWriteArrayList<Coordinate>();
		AppContext.getApp().getLocationHistory().addListener(history::add);
		LocationProvider.getInstance().start(1);
		locate(47.5, 8.25, history);
		android.app.Notification shown = shadowOf(service.get()).getLastForegroundNotification();
		assertTrue(shown != null && shadowOf(shown.contentIntent).isImmutable());
	}

	/**
	 * While a track records, a fix is kept only when it lies beyond the record interval (20 m), and
	 * the recording's statistics page is shown.
	 */
	@Test
	public void aRecordingTrackKeepsOnlyFixesBeyondTheRecordInterval() throws Exception {
		MapTileTest.openOnScreen(tmp.getRoot());
		// the first fix, about 6 m on, then about 60 m on
		record(47.5, 47.50005, 47.5005);
		assertEquals(2, AppContext.getApp().getTrack().getRecordingTrack().data.points.size());
		// the recording's statistics follow the fixes: the track is about 0.056 km long
		StatisticValue length = null;
		for (int i = 0; length == null || !(length instanceof DistanceTrackStatistic); i++)
			length = StatisticsManagerImpl.getInstance().getStatisticAt(i);
		assertEquals(0.056, length.getAverage(), 0.002);
		// the recording's statistics page is among the map's pages
		android.view.View page = (android.view.View) app.map4.MapMenuTest.field(AppContext.getApp().getMapControl(), "recordOverlay");
		app.map4.MapMenuTest.waitFor(() -> page.getParent() != null);
	}

	/**
	 * The TRACK tab's info row is listed only while a track records: it opens the recording's menu,
	 * whose navigate-to-start opens a map app at its first point; a pause hides it; the stop row
	 * ends the recording, whose track stays opened, and both rows go.
	 */
	@Test
	public void theTrackTabsInfoRowIsListedWhileRecordingAndNavigatesToItsStart() throws Exception {
		MapTileTest.openOnScreen(tmp.getRoot());
		app.map4.MapView map = (app.map4.MapView) AppContext.getApp().getMapControl();
		assertNoRow(map, MenuItem2.trackInfoItem);
		record(47.5, 47.5005);
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		app.navigation.TrackDialogTest.runAction(() -> {
			app.map4.MapMenuTest.tapMenuRow(map, MenuItem2.trackInfoItem);
			return null;
		}, MenuItem2.distanceStartItem);
		Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertTrue(view.getDataString(), view.getDataString().startsWith("geo:47.5,8.25"));
		// paused, as by the recording screen's Stop, and continued
		AppContext.getApp().getTrack().flushTracks();
		assertNoRow(map, MenuItem2.trackInfoItem);
		AppContext.getApp().getTrack().startTrack();
		app.map4.MapMenuTest.tapMenuRow(map, MenuItem2.stopTrackItem);
		assertTrue(AppContext.getApp().getTrack().getCurrentTrack() != null);
		assertNoRow(map, MenuItem2.trackInfoItem);
		assertNoRow(map, MenuItem2.stopTrackItem);
	}

	private static void assertNoRow(app.map4.MapView map, MenuItem2 item) throws Exception {
		try {
			app.map4.MapMenuTest.tapMenuRow(map, item);
		} catch (AssertionError none) {
			return;
		}
		throw new AssertionError("a row for " + item);
	}

	/**
	 * The TRACK tab's first row shows the map's pages with the recording screen in front; its sensor
	 * row opens the sensor search, and a name, an activity, Start, Stop and Finish end the
	 * recording and write its file, which opens by its name with all its points.
	 */
	@Test
	public void aTrackFinishedOnTheRecordingScreenIsNoLongerRecordedAndIsWritten() throws Exception {
		// recording in the background allowed, which the screen's sensor row needs
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_BACKGROUND_LOCATION);
		MapTileTest.openOnScreen(tmp.getRoot());
		app.map4.MapView map = (app.map4.MapView) AppContext.getApp().getMapControl();
		// the map shows its page alone (widget mode 0); the row shows the pages, the recording
		// screen in front (mode 1)
		app.ui.PlatformHost host = app.ui.PlatformHost.getInstance(null);
		assertEquals(0, host.getWidgetMode());
		app.map4.MapMenuTest.tapMenuRow(map, MenuItem2.setTrackProps);
		app.screens.MainScreen screen = (app.screens.MainScreen) app.map4.MapMenuTest.field(map, "tracker");
		app.map4.MapMenuTest.waitFor(() -> host.getWidgetMode() == 1 && host.containsWidget(screen.getWidget()));
		ShadowLooper.idleMainLooper();
		shared.onyx.microedition.lcdui.CheckBoxItemTest.box(((app.ui.ListItem) app.map4.MapMenuTest.field(screen, "autoStartCheckBox")).getView()).performClick();
		assertTrue(app.map4.MapMenuTest.field(screen, "settingsPage") instanceof app.ui3.RouteSelectScreen);
		// the settings page lists the sensor services to pick from
		app.ui.ActionDialog page = (app.ui.ActionDialog) app.map4.MapMenuTest.field(app.map4.MapMenuTest.field(screen, "settingsPage"), "form");
		assertEquals(1, ((app.ui.ChoiceItem) page.getItem2(0)).size());
		((app.navigation.TrackNameForm) app.map4.MapMenuTest.field(screen, "trackNameField")).setText("walk");
		((app.screens.TrackListView) app.map4.MapMenuTest.field(screen, "trackListView")).select(app.profile.ActivityType.MOUNTAIN_BIKING);
		tap(screen, "startCommand");
		final List<Coordinate> history = new CopyOnWriteArrayList<Coordinate>();
		AppContext.getApp().getLocationHistory().addListener(history::add);
		LocationProvider.getInstance().start(1);
		locate(47.5, 8.25, history);
		locate(47.5005, 8.25, history);
		Track track = AppContext.getApp().getTrack().getRecordingTrack();
		assertEquals(2, track.data.points.size());
		assertEquals(app.profile.ActivityType.MOUNTAIN_BIKING, track.getActivityType());

		// Start, while recording, stops
		tap(screen, "startCommand");
		assertEquals(2, AppContext.getApp().getTrack().getTrackCount());
		tap(screen, "stopCommand");
		assertEquals(1, AppContext.getApp().getTrack().getTrackCount());
		assertEquals(null, AppContext.getApp().getTrack().getRecordingTrack());
		File written = new File(track.getName().replaceFirst("^file:/+", "/"));
		assertEquals("walk.trk", written.getName());
		app.map4.MapMenuTest.waitFor(() -> written.isFile() && written.length() > 0);
		Thread.sleep(500);
		// after a new start, the TRACK tab's edit row opens the track open screen, where the track
		// is opened by its name onto the map of the maps folder that covers it, with its points and
		// its length
		File maps = new File(AppContext.getApp().resolveName("maps").replaceFirst("^file:/+", "/"), "test");
		maps.mkdirs();
		MapTileTest.openOnScreen(maps);
		// the maps folder is read again, as the map list does when it opens
		fendelor.map.descriptor.MultiMap.listMaps(7);
		ListScreen files = app.navigation.TrackDialogTest.openScreen();
		app.license.ui.LicenseShopTest.tapRow(files, app.navigation.TrackDialogTest.rowOf(files, written.getName()));
		app.map4.MapMenuTest.waitFor(() -> AppContext.getApp().getTrack().getCurrentTrack() != null);
		Track read = AppContext.getApp().getTrack().getCurrentTrack();
		assertEquals(2, read.getPointCount());
		assertEquals(track.stats.getDistance(), read.stats.getDistance(), 1);
	}

	/**
	 * A start in the same process ends the closed app's statistics, whose one-second ticks stop,
	 * and the new start's recording counts its duration.
	 */
	@Test
	public void aStartInTheSameProcessEndsTheStatisticsOfTheClosedApp() throws Exception {
		MapTileTest.openOnScreen(tmp.getRoot());
		record(47.5);
		final List<Integer> closed = new CopyOnWriteArrayList<Integer>();
		StatisticsManagerImpl.getInstance().addListener(closed::add);
		MapTileTest.openOnScreen(tmp.getRoot());
		record(47.5);
		closed.clear();
		Thread.sleep(1500);
		assertTrue(closed.isEmpty());
		StatisticValue duration = StatisticsManagerImpl.getInstance().getStatisticAt(app.statistic.DurationTrack.position);
		app.map4.MapMenuTest.waitFor(() -> !duration.getAverageString().contains("--:--"));
	}

	/** A tap on the recording screen's button in the given field, as its command bar stands now. */
	private static void tap(app.screens.MainScreen screen, String button) throws Exception {
		ShadowLooper.idleMainLooper();
		app.ui.ListItem item = (app.ui.ListItem) app.map4.MapMenuTest.field(screen, button);
		((shared.onyx.microedition.lcdui.TextItem) item).onCommand(app.ui.ListScreen.SELECT_COMMAND, item);
		ShadowLooper.idleMainLooper();
	}

	/** As tracks are recorded: on the open map, a recording started and given fixes at these latitudes, 8.25 E. */
	private void record(double... latitudes) throws Exception {
		AppContext.getApp().getTrack().startTrack();
		final List<Coordinate> history = new CopyOnWriteArrayList<Coordinate>();
		AppContext.getApp().getLocationHistory().addListener(history::add);
		LocationProvider.getInstance().start(1);
		for (double latitude : latitudes)
			locate(latitude, 8.25, history);
	}

	/** Android plays its part: it creates the service the app starts and hands it the location. */
	public static void locate(double latitude, double longitude, List<Coordinate> history) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		LocationManager lm = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location loc = new Location(LocationManager.GPS_PROVIDER);
		loc.setLatitude(latitude);
		loc.setLongitude(longitude);
		loc.setAltitude(600);
		loc.setAccuracy(8);
		loc.setTime(System.currentTimeMillis());
		for (int i = 0; i < 200 && !history.stream().anyMatch(
				at -> at instanceof GpsLocation && at.getLatitude() == latitude); i++) {
			ShadowLooper.idleMainLooper();
			Intent started = shadowOf(app).getNextStartedService();
			if (started != null && started.getComponent() != null
					&& LocationService.class.getName().equals(started.getComponent().getClassName()))
				service = Robolectric.buildService(LocationService.class, started).create().startCommand(0, 1);
			if (i % 5 == 4) {
				// ten seconds on: the app hands on no more than a fix a second, and tracks
				// drop moves too fast to be true
				ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
				loc.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
				shadowOf(lm).simulateLocation(loc);
			}
			Thread.sleep(50);
		}
	}
}
