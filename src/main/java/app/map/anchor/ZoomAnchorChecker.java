/*
 * Grants every anchor when the codec was ready at construction. Otherwise it denies any zoom level
 * above 1, so zoom 2 is denied and zoom 1 is granted.
 */
package app.map.anchor;

import app.airspace.MapView;
import app.license2.NodeCodec;
import shared.onyx.lang.StringTable;
import fendelor.apps.common.Permission;

class ZoomAnchorChecker extends AnchorChecker {

	boolean strict;
	
	public ZoomAnchorChecker (NodeCodec nodeCodec) 
	{		
		strict = nodeCodec.isReady();		
	}

	@Override
	public String describe ()
	{
		return StringTable.proZoomNotice;
	}
	
	@Override
	public Permission check (boolean inDragMode, MapView mapView,
			int zoomLevel, int anchorX, int anchorY)
	{
		if (zoomLevel > 1 && !strict) 
		{
			return Permission.DENIED;
		}
		return Permission.GRANTED;
	}
}
