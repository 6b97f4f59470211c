/*
 * Decides whether a map anchor lies inside a licensed region, with fallbacks by zoom and drag
 * mode. The constructor turns each decoded license box into a screen-space rectangle through the
 * view's transform. check tests the anchor against these rectangles and records whether it hit.
 * describe builds its text from that recorded hit, so it reflects the latest check call.
 */
package app.map.anchor;

import app.airspace.MapView;
import app.geo.BoundingBox;
import app.geo.Coordinate;
import app.license.LicenseInfo;
import app.license2.NodeCodec;
import app.license.ui.LicenseData;
import app.license.ui.ProductCatalog;
import app.util.TextUtils2;
import shared.onyx.lang.StringTable;
import fendelor.apps.common.Permission;

class ZoneAnchorChecker extends AnchorChecker {
	
	class Region2 {
		public Region2 (int left, int top, int right,
				int bottom, String name) {
			super();
			this.left = left;
			this.top = top;
			this.right = right;
			this.bottom = bottom;
			this.name = name;
		}
		public int left, top, right, bottom;
		public String name;
	}
	
	/**
	 * Screen-space rectangles, inclusive on all four edges; empty when the codec decodes nothing.
	 */
	private Region2[] regions;
	private boolean hasHit;
	private boolean allowed;
	private boolean inRange;
	private StringBuilder messages = new StringBuilder();
	private boolean showMessages;

	/**
	 * @param nodeCodec the codec that contains all information about the licensed zones
	 */
	public ZoneAnchorChecker (NodeCodec nodeCodec, MapView view)
	{
		// Message text is shown only when view.appendLabel(messages) returns true and the codec is
		// not ready.
		showMessages = view.appendLabel(messages) && !nodeCodec.isReady();
		if (view != null) {
			allowed = view.isEnabled();
			inRange = view.isReady();
		}
		LicenseInfo[] lics = nodeCodec.decode(view.getPalette().bytes);
		if (lics != null) {
			regions = new Region2[lics.length];
			for (int i = 0; i < lics.length; i++) {
				LicenseInfo lic = lics[i];
				BoundingBox lb = lic.getLicense();
				// A license without a box covers everything. The array is replaced by one
				// rectangle from 0 to 2000000000 on both axes, and later licenses are skipped.
				if (lb == null) {
					regions = new Region2[]{new Region2(0, 0, 2000000000, 2000000000, nameOf(lic))};
					break;
				}
				// The north-west latitude is raised and the south-east latitude lowered by the
				// same 0.23, which enlarges the box vertically before projection.
				Coordinate c1 = new Coordinate (lb.getNorthWest().getLatitude() + 0.23, lb.getNorthWest().getLongitude(), 0.0F);
				Coordinate c2 = (new Coordinate (lb.getSouthEast().getLatitude() - 0.23, lb.getSouthEast().getLongitude(), 0.0F));

				int[] zoneTopLeft = view.transform(c1, null);
				int[] zoneBottomRight = view.transform(c2,null);
				
				// If projection puts the bottom-right corner left of or above the top-left corner,
				// the rectangle is stretched to 2000000000 on both axes.
				if (zoneBottomRight[0] < zoneTopLeft[0] || zoneBottomRight[1] < zoneTopLeft[1]) {
					// inverted zone, extend it to the maximum
					zoneBottomRight[0] = 2000000000;
					zoneBottomRight[1] = 2000000000;
				}

				regions[i] = new Region2(zoneTopLeft[0], zoneTopLeft[1], zoneBottomRight[0], zoneBottomRight[1], nameOf(lic));				
			}
		}
		else {
			regions = new Region2[0];
		}
	}

	private String nameOf(LicenseInfo licInfo) {
		ProductCatalog c = ProductCatalog.getInstance();
		LicenseData data = c.findByLicense(licInfo);
		if (data != null)
			return data.title;
		return "No-Name";
	}
	
	public String describe ()
	{
		String info = "";
		// Without a hit, the text names the licensed regions one per line after a heading chosen
		// by the region count. With a hit, only the optional message part remains.
		if (!hasHit) {
			info = StringTable.mapLicenseRequired;
			if (regions.length > 0) {
				if (regions.length == 1) {
					info = StringTable.routeOffLicenseHint;
				}
				else {
					info = StringTable.licensesOutOfRange;
				}
				for (int r = 0; r < regions.length; r++) {
					if (r > 0) {
						info += "\n";
					}
					info += regions[r].name;
				}
			}
		}
		
		if (showMessages) {
			if (info.length() > 0) {
				info += "\n\n";
			}

			if (messages == null || messages.length() == 0) {
				info += StringTable.proZoomNotice;
			} else {
				info += TextUtils2.substitute(StringTable.offlineMapsDownloaded, new String[]{messages.toString()});
			}

		}
		
		return info;
	}
	
	@Override
	public Permission check (boolean inDragMode, MapView mapView, int zoomLevel, int anchorX, int anchorY)
	{
		// Example: with region (10,20)-(100,200), anchor (50,50) hits and is granted at once
		// unless messages are shown. In that case, and for a miss, the rules below apply: not in
		// range with zoom 4 or more is granted, drag mode when not allowed is granted temporarily,
		// and anything else is denied.
		hasHit = false;
		
		for (int r = 0; r < regions.length; r++) {
			Region2 rg = regions[r];
			if (rg.left <= anchorX && anchorX <= rg.right && rg.top <= anchorY && anchorY <= rg.bottom)
			{
				hasHit = true;
				if (!showMessages){
					return Permission.GRANTED;
				}
				else {
					break;
				}
				
			}
		}

		if (!inRange && zoomLevel >= 4) {
			return Permission.GRANTED;
		}
		if (inDragMode && !allowed) {
			return Permission.GRANTED_TEMP;
		}
		return Permission.DENIED;
	}

}
