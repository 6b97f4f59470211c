/*
 * Callbacks for the activity lifecycle stages: start, stop, resume, pause and destroy.
 */
package javax.microedition.midlet;

public interface LifecycleListener
{
	public void onStart();
	public void onStop();
	public void onResume();
	public void onDestroy();
	public void onPause();
}
