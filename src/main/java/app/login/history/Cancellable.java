/*
 * Lets a caller check whether an operation can be cancelled and cancel it.
 */
package app.login.history;

public interface Cancellable {
	boolean isReady();

	void cancel();

}
