/*
 * One-way flag that threads can wait on: once signal is called it stays set, and awaitSignal
 * returns true at once.
 */
package app.core;

public class SignalLock {

	Object lock = new Object();
	boolean signaled;

	public void signal() {
		synchronized (lock) {
			signaled = true;
			lock.notifyAll();
		}
	}

	public boolean awaitSignal(int millis) {
		synchronized (lock) {
			try {
				if (!signaled) {
					lock.wait(millis);
				}
			} catch (Exception e) {
				return false;
			}
		}
		return signaled;
	}
}
