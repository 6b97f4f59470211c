/*
 * Base for a named startup step; toString gives "Interaction:" plus the name, which
 * InteractionRunner logs on failure.
 */
package fendelor.apps.navBrowser.startup.interaction;

public abstract class Interaction {
	private String name;
	protected Interaction( String name ) {
		this.name = name;
	}
	@Override
	public String toString() {
		return "Interaction:" + name;
	}
	public abstract void perform( InteractionContext context );
}
