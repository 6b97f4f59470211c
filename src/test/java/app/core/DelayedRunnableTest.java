package app.core;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class DelayedRunnableTest {

	/** A task that ends just as the ticker's timer fires: the ticker that the timer shows is removed again. */
	@Test
	public void aTickerShownAsTheTaskEndsIsRemoved() throws Exception {
		final CountDownLatch timerFired = new CountDownLatch(1);
		final CountDownLatch taskEnded = new CountDownLatch(1);
		final List<String> ticker = new CopyOnWriteArrayList<String>();
		final Thread[] timer = new Thread[1];
		DelayedRunnable runnable = new DelayedRunnable("loading", () -> {
			try {
				timerFired.await(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
		}) {
			@Override
			protected void schedule(TimerTask task, int delay) {
				timer[0] = new Thread(task);
				timer[0].start();
			}

			@Override
			protected long currentTime() {
				if (Thread.currentThread() == timer[0]) {
					// the timer takes the start time while the task ends
					timerFired.countDown();
					try {
						taskEnded.await(1, TimeUnit.SECONDS);
					} catch (InterruptedException e) {
					}
				}
				return 1000;
			}

			@Override
			protected void onStarted(String label) {
				ticker.add("shown");
			}

			@Override
			protected void onFinished() {
				ticker.add("removed");
			}
		};
		runnable.run();
		taskEnded.countDown();
		timer[0].join();
		assertEquals(Arrays.asList("shown", "removed"), ticker);
	}
}
