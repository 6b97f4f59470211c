/*
 * Wraps the AppHost that InteractionRunner passes to every Interaction's perform call.
 */
package fendelor.apps.navBrowser.startup.interaction;

import fendelor.apps.common.AppHost;

public final class InteractionContext {
	private AppHost context;
	public InteractionContext( AppHost context ) {
		this.context = context;
	}
	public AppHost getContext() {
		return context;
	}
}
