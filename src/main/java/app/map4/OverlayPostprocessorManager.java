/*
 * Keeps one lazily built instance that turns the configured overlay file list into an OverlayLayer
 * and forwards visibility, tile drawing and point lookups to it. The constructor reads the list
 * from the property store; setOverlayFiles replaces it, rebuilds the layer and writes the list
 * back, but only when it differs. With no layer, every forwarding method gives a neutral result:
 * not visible, the tile returned unchanged, nothing found. reset drops the instance so the next
 * getInstance reads the property again.
 */
package app.map4;

import app.airspace.MapView;
import app.airspace.overlay.AirspaceFinder;
import app.airspace.overlay.AirspaceItem;
import app.archive.FileOperation;
import app.core.PropertyManager;
import app.geo.Coordinate;
import app.ui.BitmapImage;
import app.util.Logger2;
import app.util.ObjectList;
import fendelor.apps.common.AppContext;
import fendelor.map.overlay.OverlayLayer;

/**
 * Hält den Postprocessor für die konfigurierten Overlay-Dateien.
 */
public class OverlayPostprocessorManager implements MapLayerControl {

	private static OverlayPostprocessorManager instance;

	private String overlayFiles[];
	private MapLayerControl postprocessor;

	private OverlayPostprocessorManager() {
		try {
			PropertyManager propertyman = PropertyManager.getInstance();
			applyOverlays(propertyman.getItemTokens("prop.overlayfiles"));
		} catch (Exception e) {
			// Errors are only logged, so the instance is still created, then with no
			// postprocessor.
			Logger2.logErrorDetail("#TiledMapPostprocessorManager()", e);
		}
	}

	public static OverlayPostprocessorManager getInstance() {
		if (instance == null) {
			instance = new OverlayPostprocessorManager();
		}
		return instance;
	}

	/**
	 * Obtains a new instance on the next getInstance() call and discards any
	 * existing one.
	 */
	public static void reset() {
		instance = null;
	}

	private void applyOverlays(String configlist[]) throws Exception {
		overlayFiles = configlist;
		// The old layer is cleared before building, so a null or empty list, or a throwing
		// OverlayLayer constructor, leaves none.
		setPostprocessor(null);
		if ( configlist != null && configlist.length != 0) {
			setPostprocessor(new OverlayLayer(resolveOverlayPaths(configlist)));
		}
		
	}

	private static String[] resolveOverlayPaths(String configlist[]) {
		String[] resolved = new String[configlist.length];
		String overlaysDir = AppContext.getApp().resolveName("overlays");
		for (int i = 0; i < configlist.length; i++) {
			String path = configlist[i];
			// Entries starting with file: stay as given; any other entry, such as a.ovl, is joined
			// onto the overlays directory.
			if (path.startsWith("file:")) {
				resolved[i] = path;
			} else {
				resolved[i] = FileOperation.joinPath(overlaysDir, path);
			}
		}
		return resolved;
	}

	@Override
	public void setLayerVisible(boolean layerVisible) {
		if (postprocessor != null)
			postprocessor.setLayerVisible(layerVisible);
	}

	@Override
	public boolean isLayerVisible() {
		if (postprocessor != null)
			return postprocessor.isLayerVisible();
		return false;
	}

	@Override
	public BitmapImage drawLayerTile(MapView view, float zoomToTileScale,
			int rotation, int scale, BitmapImage image) {
		if(postprocessor != null)
			return postprocessor.drawLayerTile(view, zoomToTileScale, rotation, scale, image);
		return image;
	}

	public void configureTileOverlay(Coordinate point, ObjectList<AirspaceItem> dest){
		// Only an OverlayLayer offers a vector layer; without one, or when it returns none, dest
		// is not passed on.
		if(postprocessor != null && postprocessor instanceof OverlayLayer) {
			AirspaceFinder communicator = ((OverlayLayer)postprocessor).getVectorLayer();
			if( communicator != null)
				communicator.findAt(point, dest);
		}
	}
	

	public String[] getOverlayFiles() {
		return overlayFiles;
	}

	public boolean hasPostprocessor() {
		return postprocessor != null;
	}

	public boolean setOverlayFiles(String configlist[]) throws Exception {
		// Arrays.equals compares element by element and treats two nulls as equal, so an unchanged
		// list skips both the rebuild and the property write; if applyOverlays throws, the
		// property is not written.
		if (!java.util.Arrays.equals(getOverlayFiles(), configlist)) {
			applyOverlays(configlist);
			PropertyManager pm = PropertyManager.getInstance();
			pm.setItemTokens("prop.overlayfiles", configlist);
			return true;
		}
		return false;
	}

	public void setPostprocessor(MapLayerControl postprocessor2) {
		postprocessor = postprocessor2;
	}

	
}
