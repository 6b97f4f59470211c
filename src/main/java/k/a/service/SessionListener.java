/*
 * A checkable receiver of session events that carry a marker, times, titles and categories.
 */
package k.a.service;

public interface SessionListener extends Checkable {

	public void onSessionEvent(Object source, ServiceMarker timeAndProject, String[] times, String title,
			String dateTitle, String[] categories);

}
