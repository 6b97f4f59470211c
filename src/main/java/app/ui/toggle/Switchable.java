/*
 * Contract for an element with active, locked, visible and read-only states; each setter returns a
 * boolean.
 */
package app.ui.toggle;

public interface Switchable {

	public boolean isActive();
	public boolean isVisible();

	
	public boolean setActive(boolean editable); 
	
	
	public boolean isLocked();
	public boolean setLocked(boolean locked);
	
	public boolean isReadOnly();
}
