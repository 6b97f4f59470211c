package app.map.anchor;

import app.airspace.MapView;
import fendelor.apps.common.Permission;

abstract class AnchorChecker {

	/**
	 * Text shown to the user explaining the latest check result.
	 */
	protected abstract String describe ();
	
	/**
	 * Verify if given anchor position is valid.
	 * @return the permission for the given anchor position
	 */
	protected abstract Permission check(boolean inDragMode, MapView mapView, int zoomLevel, int anchorX, int anchorY);
	
}
