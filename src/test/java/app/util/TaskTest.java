package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.os.Looper;

import javax.microedition.midlet.MidletTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLooper;

import fendelor.apps.navBrowser.StartApp;

@RunWith(MidletTestRunner.class)
public class TaskTest {

	/**
	 * Polls up to 100 × 20 ms = 2 s and idles the main looper each time, so a completion posted to
	 * it can run; a set done[0] ends the wait.
	 */
	private static void waitFor(Object[] done) throws Exception {
		for (int i = 0; i < 100 && done[0] == null; i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
	}

	@Test
	public void aTaskRunsStartAndInitOnTheExecutorThenCompletesOnTheUiThread() throws Exception {
		StartApp.start();
		final Object[] done = new Object[2];
		TaskExecutor.executeDefault(new DataTask<Integer>() {
			protected Integer compute() {
				return 6 * 7;
			}

			protected void onComplete(Throwable error, Integer result) {
				// Recorded before done[0], since waitFor stops as soon as done[0] is set.
				done[1] = Looper.myLooper();
				done[0] = result;
			}
		});
		waitFor(done);
		assertEquals(42, done[0]);
		assertSame(Looper.getMainLooper(), done[1]);
	}

	@Test
	public void aDeferredTaskCompletesOnlyAfterItsOwnDispatch() throws Exception {
		StartApp.start();
		final Object[] done = new Object[1];
		final Task[] task = new Task[1];
		TaskExecutor.executeDefault(task[0] = new Task(true) {
			public void complete() {
				done[0] = "complete";
			}
		});
		// 300 ms gives the executor time to finish; without dispatch the completion must still not
		// have run.
		Thread.sleep(300);
		ShadowLooper.idleMainLooper();
		assertNull(done[0]);
		// as an answer that arrives later dispatches it
		task[0].dispatch();
		waitFor(done);
		assertEquals("complete", done[0]);
	}
}
