/*
 * Callback receiving a confirmation's boolean outcome wrapped in a ConfirmResult.
 */
package javax.microedition.midlet;

public interface ConfirmCallback
{
	void onConfirm(ConfirmResult result);
}
