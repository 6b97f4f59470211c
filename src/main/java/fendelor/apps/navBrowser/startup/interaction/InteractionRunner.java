/*
 * Runs startup interactions in array order against one shared context. The public constructor uses
 * a single ApemapMapUpdater; the package-level one accepts any array.
 */
package fendelor.apps.navBrowser.startup.interaction;

import app.util.Logger2;

import fendelor.apps.common.AppHost;
import fendelor.apps.navBrowser.z.ApemapMapUpdater;

public class InteractionRunner {

	private Interaction[] interactions;

	public InteractionRunner() {
		this( new Interaction[] { new ApemapMapUpdater() } );
	}
	
	InteractionRunner( Interaction[] interactions ) {
		this.interactions = interactions;
	} 

	public void dispatch(final AppHost context) {
		InteractionContext interactionContext = new InteractionContext( context );

		// An Exception from one step is logged and the loop goes on, so later steps still run.
		for ( int i = 0; i < interactions.length; i++ ) {
			try {
				interactions[ i ].perform( interactionContext );
			}
			catch ( Exception ex ) {
				Logger2.logErrorDetail( "Init for '" + interactions[ i ] + "' failed!", ex  );
			}
		}
	}

}
