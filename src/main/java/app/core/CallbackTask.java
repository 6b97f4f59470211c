/*
 * Runnable that passes its stored payload to a Listener when run, and does nothing if the listener
 * is null.
 */
package app.core;

public class CallbackTask implements Runnable {

	public Listener target;
	public Object payload;
	
	public CallbackTask(Listener dispatchTarget, Object payload)
	{
		this.target = dispatchTarget;
		this.payload = payload;
	}
	
    public void run() {        
        if  ( target != null)
        	target.accept(payload);
    }

}
