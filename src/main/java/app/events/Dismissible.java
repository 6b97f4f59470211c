/*
 * Single-method contract that ListenerAdapter.dispatch uses to close a list item.
 */
package app.events;

public interface Dismissible
{
	void dismiss();
}
