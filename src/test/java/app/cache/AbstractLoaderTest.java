package app.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.midlet.MidletTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLooper;

import android.os.Looper;
import app.ui.ProgressToast;
import app.util.ObjectList;
import fendelor.apps.navBrowser.StartApp;

@RunWith(MidletTestRunner.class)
public class AbstractLoaderTest {

	/** As the overlay loaders: loadData off the UI thread, the result and the ticker's end on it. */
	@Test
	public void loadsOffTheUiThreadAndDeliversOnItThenClearsTheTicker() throws Exception {
		StartApp.start();
		final Thread[] loadedOn = new Thread[1];
		final List<String> events = new ArrayList<>();
		final ObjectList<String> data = new ObjectList<>();
		data.add("airspace");
		final ObjectList<?>[] delivered = new ObjectList<?>[1];
		new AbstractLoader<String>() {
			@Override
			public ObjectList<String> loadData() {
				loadedOn[0] = Thread.currentThread();
				return data;
			}
		}.load(new RefreshCallback<String>() {
			public void onLoaded(ObjectList<String> result) {
				// The result has to be delivered on the main looper's thread.
				assertSame(Looper.getMainLooper().getThread(), Thread.currentThread());
				delivered[0] = result;
				events.add("loaded");
			}

			public void setTicker(ProgressToast toast) {
				events.add(toast == null ? "ticker off" : "ticker on");
			}
		});
		// Polls for up to 200 × 20 ms, about 4 s, and idles the main looper each round so the
		// callbacks posted to it run. The loop stops as soon as the result has arrived.
		for (int i = 0; i < 200 && delivered[0] == null; i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		assertSame(data, delivered[0]);
		assertNotNull(loadedOn[0]);
		assertNotSame(Looper.getMainLooper().getThread(), loadedOn[0]);
		// Switching the ticker off is the last event, and it comes right after "loaded".
		assertEquals("ticker off", events.get(events.size() - 1));
		assertEquals(events.indexOf("loaded") + 1, events.size() - 1);
	}
}
