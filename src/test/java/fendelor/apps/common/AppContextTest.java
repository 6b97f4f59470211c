package fendelor.apps.common;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.microedition.midlet.MidletTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLooper;

import fendelor.apps.navBrowser.NavBrowser;
import fendelor.apps.navBrowser.StartApp;

@RunWith(MidletTestRunner.class)
public class AppContextTest {

	@Test
	public void aListenerAddedAfterSetAppGetsEventsUntilRemovedOrTheHostChanges() throws Exception {
		NavBrowser app = StartApp.start();
		AppContext.setApp(app);
		final List<String> got = new ArrayList<String>();
		AppEventListener l = new AppEventListener() {
			public void onEvent(AppEvent event, Object payload) {
				got.add(event + "/" + payload);
			}
		};
		AppEventListener failing = new AppEventListener() {
			public void onEvent(AppEvent event, Object payload) throws Exception {
				throw new Exception("listener fails");
			}
		};
		AppContext.addListener(failing);
		AppContext.addListener(l);
		AppContext.addListener(l);
		AppContext.notifyEvent(AppEventListener.TRACK_OPENED, "a");
		// a copy of an event matches its original
		assertEquals(true, AppEventListener.TRACK_OPENED.copy().matches(AppEventListener.TRACK_OPENED));
		app.getEventBus().removeListener(l);
		AppContext.notifyEvent(AppEventListener.TRACK_CLOSED, "b");
		app.getEventBus().addListener(l);
		AppContext.setApp(app);
		AppContext.notifyEvent(AppEventListener.MAP_OPENED, "c");
		assertEquals("[EVENT_TRACK_OPENED/a]", got.toString());

		// a worker's event for the UI thread reaches the listeners on the UI thread
		final List<Thread> threads = new ArrayList<Thread>();
		AppContext.addListener(new AppEventListener() {
			public void onEvent(AppEvent event, Object payload) {
				threads.add(Thread.currentThread());
			}
		});
		Thread worker = new Thread(() -> AppContext.notifyEventOnUiThread(AppEventListener.MAP_OPENED, "d"));
		worker.start();
		worker.join();
		ShadowLooper.idleMainLooper();
		assertEquals(Collections.singletonList(android.os.Looper.getMainLooper().getThread()), threads);
	}

	@Test
	public void listenersThatChangeTheListenersWhileAnEventIsFiredAllGetIt() {
		final NavBrowser app = StartApp.start();
		AppContext.setApp(app);
		final List<String> got = new ArrayList<String>();
		final AppEventListener late = new AppEventListener() {
			public void onEvent(AppEvent event, Object payload) {
				got.add("late");
			}
		};
		for (final String name : new String[] { "a", "b" }) {
			AppContext.addListener(new AppEventListener() {
				public void onEvent(AppEvent event, Object payload) {
					got.add(name);
					app.getEventBus().removeListener(this);
					app.getEventBus().addListener(late);
				}
			});
		}
		AppContext.notifyEvent(AppEventListener.TRACK_OPENED, "x");
		Collections.sort(got);
		AppContext.notifyEvent(AppEventListener.TRACK_CLOSED, "y");
		assertEquals("[a, b, late]", got.toString());
	}
}
