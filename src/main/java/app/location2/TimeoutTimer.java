/*
 * Repeating countdown checked from outside: checkTimeout calls onTimeout once the period has
 * passed since start and starts the period again; reset stops it.
 */
package app.location2;

public abstract class TimeoutTimer {
	/**
	 * Divides every timeout set after it changes, e.g. 30 s with scale 10 gives 3000 ms.
	 */
	public static int timeScale = 1;
	
	private int timeoutMillis;
	private long startTime;
	private String name;

	public TimeoutTimer(int seconds){
		setTimeout(seconds);
	}

	public boolean checkTimeout(){
		// startTime 0 means a timer that was never started or was reset, which never fires.
		if(startTime == 0 || System.currentTimeMillis() - startTime < timeoutMillis)
			return false;
		// Restarting before the callback counts the next period from now and lets onTimeout call
		// reset.
		start();
		onTimeout();
		return true;
	}
	
	public boolean isRunning(){
		return startTime != 0;
	}
	
	public void setTimeout(int seconds){
		if(timeScale == 1)
			this.timeoutMillis  = seconds * 1000;
		else
			this.timeoutMillis  = seconds * 1000/timeScale;
	}
		
	protected abstract void onTimeout();

	public void setName(String name){
		this.name = name;
	}
	
	public void start(){
		this.startTime = System.currentTimeMillis();
	}
	
	public void reset(){
		this.startTime = 0;
	}

	public String toString(){
		return name == null ? super.toString() : name;
	}
}
