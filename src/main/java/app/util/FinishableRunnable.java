package app.util;

/**
 * Runnable that can additionally be told to finish.
 */
public interface FinishableRunnable extends Runnable {

	void finish();

}
