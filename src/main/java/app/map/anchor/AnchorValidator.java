/*
 * Chooses and caches an anchor checker for the current map view and zoom, then hands each validity
 * query to it. The checker is rebuilt when the view object or the zoom changes, or after reset.
 * describe reports on whichever checker is cached.
 */
package app.map.anchor;

import app.airspace.MapView;
import app.license2.NodeCodec;
import app.util.Logger2;
import fendelor.apps.common.Permission;

public class AnchorValidator {
	
	private MapView map;
	private AnchorChecker checker;
	private int lastZoom = -1;
	private NodeCodec codec;
	
	public AnchorValidator (NodeCodec codec) {
		this.codec = codec;
	}
	
	/**
	 * Clipped views get zone checks first. Views where appendLabel(null) returns true get zoom
	 * checks. All other views accept any anchor.
	 */
	private static AnchorChecker createChecker (NodeCodec codec, MapView view)
	{
		if (view.isClipped()) {
			return new ZoneAnchorChecker(codec, view);
		}
		if (view.appendLabel(null)) {
			return new ZoomAnchorChecker(codec);
		}
		return new AlwaysValidChecker();
	}
	
	public String describe ()
	{
		return checker != null ? checker.describe() : "Keine Information!";
	}
	
	public Permission isValid (boolean inDragMode, MapView airspace, int currentZoom, int anchorX, int anchorY)
	{
		if (airspace != map || map == null
				|| checker == null || lastZoom != currentZoom)
		{
			try {
				checker = createChecker(codec, airspace);
				map = airspace;
				lastZoom = currentZoom;
			}
			catch (Exception e) {
				e.printStackTrace();
				Logger2.warn("isMapAnchorValid.createChecker " + airspace);
				return Permission.DENIED;
			}
		}
		
		return checker.check(inDragMode, airspace, currentZoom, anchorX, anchorY);
	}
	
	public void reset ()
	{
		checker = null;
	}
	
}
