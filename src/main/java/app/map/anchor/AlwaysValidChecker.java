/*
 * Anchor checker that grants every position whatever the view, zoom or drag mode, with an empty
 * description.
 */
package app.map.anchor;

import app.airspace.MapView;
import fendelor.apps.common.Permission;

class AlwaysValidChecker extends AnchorChecker {

	@Override
	public Permission check (boolean inDragMode, MapView mapView, int zoomLevel,
			int anchorX, int anchorY)
	{
		return Permission.GRANTED;
	}

	@Override
	public String describe ()
	{
		return "";
	}

}
