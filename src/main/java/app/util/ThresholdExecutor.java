package app.util;

import app.ui.PlatformHost;

/**
 * Holds posted tasks until tick() has been called threshold times, then runs them and runs later
 * ones immediately until reset().
 */
public class ThresholdExecutor implements Runnable {
	public static ElementId defaultExecutor;
	private int threshold;
	private int count;
	private boolean flushed;
	private Object lock = new Object();
	private ObjectList<PendingTask> pending = new ObjectList<>();

	public ThresholdExecutor(int threshold) {
		this.threshold = (threshold);
	}
	private void runTask(PendingTask runnable){
	    runnable.callback.accept(runnable.runnable);
	}
	/** creates a dispatcher that runs tasks on the UI thread, or on the given target if one is set */
    private Receiver<Runnable> createDispatcher(final ElementId c) {
    	return ((new Receiver<Runnable>(){
    		@Override
        	public void accept( Runnable t){
        		if(c==null) PlatformHost.getInstance(null).runOnUiThread(t);
        		else TaskExecutor.executeOn(t,c);
        	}
        }));
    }
	public void post (Runnable runnable, ElementId c) {
	   Receiver<Runnable> disp = createDispatcher(c);
	   enqueue(runnable,disp);
	}
	/** runs the task at once if the threshold was reached, otherwise keeps it pending */
    public void enqueue(Runnable runnable, Receiver<Runnable>execute) {
    	PendingTask pendingTask = new PendingTask(runnable,execute);
    	boolean x = false;
    	synchronized(lock){
    		x =flushed;
    		if (!x) this.pending.add(pendingTask);
    	}
    	// Run outside the lock so the callback cannot deadlock with tick or reset.
    	if (x) runTask(pendingTask);
		
    }
    /** counts a tick and runs all pending tasks once the threshold is reached */
    public void tick(){
    	ObjectList<PendingTask> copy = null;
    	synchronized(lock){
    		count++;
    		boolean isExecuting = (count>=threshold);
    		if (isExecuting){
    			flushed =true;
    			// The list is swapped under the lock and run outside it, so tasks may enqueue
    			// without blocking.
    			copy = this.pending;
    			pending = new ObjectList<>();
    		}
    	}
    	if (copy !=null){
    		for(PendingTask p : copy){
    			runTask(p);
    		}
    	}
    }
    public void reset(){
    	synchronized(lock){
    		
    		// Pending tasks are dropped, not run.
    		this.pending = new ObjectList<>();
    		flushed =false;
    		count =0;
    	}
    }
    @Override
	public void run() {
	   	tick();
	}
	static class PendingTask{
		public Runnable runnable;
		public Receiver<Runnable>callback;
		public PendingTask(Runnable runnable, Receiver<Runnable>callback){
			this.runnable = runnable;
			this.callback = callback;
			 ObjectUtils.requireNonNull(this.callback, "this.mExecuteAction must not be null!");
		}
	}
}
