/*
 * Runs a task and shows a ticker with its label only if the task is still running after startDelay
 * milliseconds, then keeps that ticker up for at least holdTime milliseconds in total. run
 * schedules markStarted, runs the task and always calls finish. startTime and finished, both
 * guarded by lock, let these two paths agree on whether the ticker is shown and hidden.
 */
package app.core;

import java.util.TimerTask;

import app.ui2.DisplayController2;
import app.util.ElementId;
import app.util.Logger2;
import app.util.TaskExecutor;

public class DelayedRunnable implements Runnable {

	private String label;
	private Runnable task;
	
	private final Object lock = new Object();
	/**
	 * Set by finish so that a timer firing after the task has ended does not show the ticker.
	 */
	private boolean finished;
	private long startTime;
	private int startDelay = 500, holdTime = 1000;
	
	public DelayedRunnable(String label, Runnable task) {
		this.label = label;
		this.task = task;
	}

	/** sleeps out the remaining hold time, then removes the ticker */
	private void finish() {
	
		synchronized (lock) {
			finished = true;
			// Zero means markStarted never ran, so no ticker was shown and there is nothing to
			// hide.
			if  ( startTime == 0)
				return; 
		}
		// Example: the ticker is shown at 500 ms and the task ends at 800 ms, so duration is 300
		// and the ticker stays 700 ms more, 1000 ms in all.
		int duration = (int) (currentTime() - startTime);
		sleepFor(holdTime - duration);
		onFinished();
	}

	private void scheduleStart() {
		
		synchronized(lock)
		{
			// start of ticker was executed already
			if (startTime > 0)
				return;
		}
		
		schedule(new TimerTask() {
			
			@Override
			public void run() {
				markStarted();
			}
		}, startDelay);
	}
	
	private void markStarted() {
		
		synchronized(lock)
		{
			if  ( startTime > 0 || finished)			
				return;
			startTime = currentTime();
		}						
		onStarted(label);
	}

	protected void schedule(TimerTask timerTask, int delay) {
		if  ( delay <= 0)
		{
			markStarted();
			return;
		}
		
		TaskExecutor.executeAfter(timerTask, ElementId.DEFAULT_THREAD, delay);
	}

	protected long currentTime() {
		return System.currentTimeMillis();
	}	

	protected void onFinished() {		
		DisplayController2.setTicker(false, null);
	}
	
	protected void onStarted(String label2) {
		
		DisplayController2.setTicker(true, label2);
	}

	protected void sleepFor(int remainingTime) {
		try {
			if  ( remainingTime > 0)			
				Thread.sleep(remainingTime);			
		} catch (InterruptedException e) {
			Logger2.logErrorDetail("Sleep caused an exception "+label + " "+e.getMessage(), e);
		}
	}
	
	public void run()
	{
		try {
			scheduleStart();
			task.run();
		} finally {
			finish();
		}
	}
}
