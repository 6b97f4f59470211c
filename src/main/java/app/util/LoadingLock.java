/*
 * Single-owner lock keyed by object identity, offering a non-blocking try, a bounded blocking
 * acquire and a release that only the current owner can perform. All three methods synchronize on
 * the lock itself, and release wakes one waiter.
 */
package app.util;

import app.log2.Log2;

public final class LoadingLock {
	
	// *****************************************************
	
	public LoadingLock() {
	}
	
	// *****************************************************
	
	public Object acquired = null;

	/**
	 * Fails whenever the lock is held, even by the same owner.
	 */
	public boolean tryAcquire(Object anOwner) {
		synchronized(this) {
			if (acquired==null) {
				acquired = anOwner;
				return true;
			} else {
				return false;
			}
		}
	}

	public void release(Object anOwner) {
		synchronized(this) {
			// A release by any object other than the owner is ignored.
			if (acquired == anOwner) {
				acquired = null;
				this.notify();
			}
		}
	}
	
	public void acquire(Object anOwner) {
		synchronized(this) {
			// Re-entry by the current owner returns at once.
			if (acquired == anOwner) { return; }
			// Waits at most 40 rounds of 100 ms, about 4 seconds, and swallows interrupts.
			int aCount = 40;
			while (acquired != null) {
				if (aCount--<=0) { break; }
				try {
					wait(100);
				} catch (InterruptedException e) { }
			}
			if (aCount<=0) { Log2.error("LoadingLock sync. Error!"); }
			// After a timeout the lock is taken anyway, replacing the current owner.
			acquired = anOwner;
		}
	}
	
	// *****************************************************

}
