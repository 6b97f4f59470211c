/*
 * Shows a notification built from a text message and an integer value.
 */
package fendelor.apps.common;

public interface NotificationSink {

	void showNotification(String textMessage, int i);

}
