/*
 * Runs execute either on a thread of its own, created when autostart is set, or through
 * TaskExecutor. A failure is logged, the exception text is added to the name, and the object is
 * posted to the UI thread. There run sees errored and only logs a warning with that name.
 * onFailure and onDone are hooks for subclasses.
 */
package app.core;

import app.ui2.DisplayController2;
import app.util.Logger2;
import app.util.TaskExecutor;

public class ThreadLight implements Runnable {

	private boolean errored;
	private String name = "";
	private Runnable run = this;
	private Thread thread;

	public ThreadLight(){
		this(null, false);
	}

	public ThreadLight(boolean autostart){
		this(null, autostart);
	}

	public ThreadLight(String name, boolean autostart){

		this.name = name;
		if  ( autostart)		
			thread = new Thread(this, "ThreadLight:"+name);
	}

	public ThreadLight(String name){
		this(name, false);
	}

	/**
	 * Works only with a thread of its own; an instance started through the executor throws.
	 */
	public void join() throws InterruptedException {
		if  ( thread == null)
			throw new RuntimeException("ThreadLight is started with executor! join is not supported!");
		thread.join();
	}
	
	public void onFailure()
	{
		// nothing is the default behavior
	}		
	
	public void onDone() {
		// called after each run
	}
	
	public void execute() {
		throw new NullPointerException();
	}

	public void start() {	

		// Clearing errored lets a failed instance run again.
		errored = false;
		if  ( thread == null)
			TaskExecutor.executeDefault(this);			
		else
			thread.start();
	}

	public boolean isAlive() {

		if  ( thread == null)
			throw new RuntimeException("ThreadLight is started with executor! isAlive is not supported!");
		return thread.isAlive();
	}	

	@Override
	public void run() {
		
		if  ( errored)
		{
			Logger2.warn(name);
			return;
		}
		
		try {
			execute();
		} catch (Exception e) {
			Logger2.logErrorDetail("ThreadLight run '"+name+"' "+e.getMessage(), e);
			
			errored = true;
			if  ( (name == null || name == "") && e.toString().indexOf(".Exception") >= 0)
				name = e.getMessage();
			else
				name += ": "+e.toString();
			DisplayController2.runOnUiThread(this);
			
			// user's treatment of exception
			onFailure();
		}
		finally {
			// called always!
			onDone();
		}
	}		

}
