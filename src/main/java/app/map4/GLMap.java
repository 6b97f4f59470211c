/*
 * Android GLSurfaceView that acts as its own renderer and drives a native 3D map library through
 * JNI. onSurfaceCreated builds the list of Java callback names, initialises the native side and
 * calls loadMap. loadMap picks a zoom level from the map descriptors and hands atlas size, height
 * scaling and cache settings to nativeInitAtlas. Each onDrawFrame uploads at most one pending tile
 * as a texture and passes it, with the offsets and azimuth, to nativeDrawIteration. close clears
 * renderingEnabled so the next frame calls destroy, which tears down the native side once.
 * Subclasses supply coordinate conversion, tile requests and UI callbacks.
 */
package app.map4;

import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.os.Build;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.midlet.MIDlet;

import app.archive.FileList;
import app.archive.FileOperation;
import app.archive.ResourceOpener;
import app.poi.model.PoiCategoryRegistry;
import app.util.Logger2;
import app.location2.ReferencePoint;
import app.core.IconLoader;
import app.ui2.Alerts;
import app.ui2.DisplayController2;
import app.ui.BitmapImage;
import app.platform.AppInitializer;
import onyx.microedition.lcdui.GLTextures;
import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.LayeredItem;
import app.map4.TileLoader.Tile;
import fendelor.map.descriptor.MapDescriptor;
import fendelor.map.descriptor.MapDescriptor2;
import fendelor.map.descriptor.MultiMap;

public abstract class GLMap extends GLSurfaceView implements GLSurfaceView.Renderer, LayeredItem {

	public GLMap(MapView2 mapView, int zoomSlidebarValue) {
		super(MIDlet.getContext());
		this.zoomIndex = zoomSlidebarValue;
		this.host = mapView;
		setRenderer(this);
		setFocusableInTouchMode(true);
		setRenderMode(RENDERMODE_CONTINUOUSLY);

		// Computed once here; uploadBitmaps reads textureOffset for every texture it uploads.
		int majorVersion = Build.VERSION.SDK_INT;
		textureOffset = (majorVersion > 10 ? 0 : 1);
	}

	/**
	 * Read and written only through isCreated and setCreated, which both synchronize on
	 * createdLock.
	 */
	private boolean created = false;
	private Object createdLock = new Object();

	/**
	 * While false, onDrawFrame calls destroy instead of drawing; loadMap and a surface re-creation
	 * set it back to true.
	 */
	private boolean renderingEnabled = true;
	public int lodBias;

	public double offsetX = 0;
	public double offsetY = 0;
	public double offsetZ = 0;
	public int azimuth = 0;
	/**
	 * Chosen by loadMap. onDrawFrame subtracts it from each tile's zoom.
	 */
	public int zoomLevel = 0;
	/**
	 * Slider value. loadMap does nothing when both it and the map name are unchanged.
	 */
	public int zoomIndex = 1;
	public int cameraAngle = 0;
	/**
	 * Set by resume and consumed by the next onDrawFrame, so nativeOnResume runs on the GL thread.
	 */
	private boolean resumePending = false;
	private int textureOffset = 0;
	/**
	 * Once true, onDrawFrame returns at once; onSurfaceCreated resets it after re-creating the
	 * native state.
	 */
	public boolean destroyed = false;

    abstract public void setInteractionState(boolean active, boolean isRotating);
	abstract public int[] toPixel(float lon, float lat, int zoomlevel);
	abstract public float[] toCoordinate(int mapmouseX, int mapmouseY, int zoomlevel);

	abstract public void requestTexTile(int x, int y, int z);
	abstract public String requestTile(int x, int y, long indexStore);
	/**
	 * Empty; its name fills slot 0 of the callback names.
	 */
	public void t(String markername) {
	}
	abstract public void breakTexTile(int x, int y, int z);
	abstract public void breakTexTileAll();

	abstract public Tile removeLastTile();

	abstract public void setAltitudeTxt(int altitude);
	abstract public boolean handleLongPress(int action, float x, float y);

	abstract public void sendClickedPoi(String group, float x, float y, int id);

	/**
	 * Holds the context only while onSurfaceCreated runs and is nulled at its end.
	 * getPoiIconTexture returns -1 at any other time.
	 */
	private GL10 gl;

	/**
	 * Serializes tile byte hand-off against destroy, so native teardown and
	 * nativeNotifyTileByteArray never overlap.
	 */
	private Object tileLock = new Object();

	private MultiMap currentMap = null;

	private void uploadBitmaps(BitmapImage image) {
		if (image != null) {
			int len = image.mipmapCount;

			// textureOffset skips the first mipmap level on API level 10 and below
			for (int i = textureOffset; i < len; i++) {

				Bitmap b = (Bitmap) image.mipmaps[i];

				// Mipmap i goes to level i - textureOffset: with five mipmaps and offset 1,
				// mipmaps 1 to 4 become levels 0 to 3. Both callers call GLTextures.createTexture
				// right before this.
				GLUtils.texImage2D(GL10.GL_TEXTURE_2D, i - textureOffset, b, 0);
			}
		}
	}

	/**
	 * Uploads the tile's bitmaps, then releases the tile; null is ignored.
	 */
	public void bindTile(Tile tile) {
	    if (tile != null) {
            uploadBitmaps(tile.image);
            tile.release();
	    }
	}

	/**
	 * Takes at most one tile per frame from removeLastTile.
	 */
	private Tile uploadNextTile(final GL10 gl) {
		Tile tile = removeLastTile();
		if (tile == null) {
			return null;
		}
		// The tile has already been removed, so an empty one is dropped, and the frame draws with
		// -1 for the tile fields.
		if (tile.image == null || tile.image.mBitmap == null) {
			// nothing was received; skip it
			return null;
		}
		// The priority field is reused to carry the new texture id on to nativeDrawIteration.
		tile.priority = GLTextures.createTexture(gl);
		synchronized (tile.loader) {
			bindTile(tile);
		}
		return tile;
	}

	public void notifyTileBytes(byte[] bytes, byte[] indexBytes, String markerid) {
		synchronized (tileLock) {
			nativeNotifyTileByteArray(bytes, indexBytes, markerid);
		}
	}

	/**
	 * Returns the file's bytes, or null after logging any failure.
	 */
	public byte[] E(String fullpath) {
		try {
			return IconLoader.readBytes(fullpath, true );
		} catch (Exception e) {
			Logger2.logErrorDetail("load byte icon faild", e);
		}
		return null;
	}

	/**
	 * Re-initialises the native atlas for map. The zoom level is the first descriptor whose width
	 * per degree of longitude, between reference points 0 and 2, is at most 5841.649. It is then
	 * lowered by 2 when the slider is above 1 and by 1 for 3D maps, and clamped at 0. For example,
	 * a match at z=1 with slider 2 on a 3D map gives 1-2-1 = -2, which becomes 0. If no descriptor
	 * matches, the previous zoomLevel is kept.
	 */
	public void loadMap(MultiMap map, int zoomSlidebarValue) {
		if (currentMap != null && currentMap.nickName.equalsIgnoreCase(map.nickName)) {
			if (zoomSlidebarValue == zoomIndex){
				return;
			}
		}
		currentMap = map;
		zoomIndex = zoomSlidebarValue;
		MapDescriptor mapDescriptor = null;
		String mapname = map.nickName;
		int is3DFactor = 0;
		// Any map not named OpenCycleMap or OpenStreetMap, in any letter case, counts as 3D. That
		// lowers the zoom one level and raises the height factor by 1.4.
		if (!mapname.equalsIgnoreCase("OpenCycleMap") && !mapname.equalsIgnoreCase("OpenStreetMap")) {
			is3DFactor = 1;
		}
		if (map != null) {
			// Pick the first zoom level whose pixels per degree do not exceed the threshold
			int[] zlevels = map.getScaleFactors();
			for (int z = 0; z < zlevels.length; z++) {
				mapDescriptor = map.getDescriptor(z);
				ReferencePoint rp0 = mapDescriptor.getInfo().projection.reference.points[0];
				ReferencePoint rp2 = mapDescriptor.getInfo().projection.reference.points[2];
				double rp0x = rp0.coordinate.getLongitude();
				double rp2x = rp2.coordinate.getLongitude();
				float dx = (float) (rp2x - rp0x);
				float dmeter = mapDescriptor.width / dx;
				if (dmeter <= 5841.649f) {
					zoomLevel = z;
					break;
				}
			}
			if (zoomSlidebarValue > 1) {
				zoomLevel -= 2;
			}
			if (is3DFactor > 0) {
				zoomLevel -= 1;
			}
			if (zoomLevel < 0)
				zoomLevel = 0;
			mapDescriptor = map.getDescriptor(zoomLevel);
			ReferencePoint rp0 = mapDescriptor.getInfo().projection.reference.points[0];
			ReferencePoint rp2 = mapDescriptor.getInfo().projection.reference.points[2];
			double rp0x = rp0.coordinate.getLongitude();
			double rp0y = rp0.coordinate.getLatitude();
			double rp2x = rp2.coordinate.getLongitude();
			double rp2y = rp2.coordinate.getLatitude();
			String cacheFolder = "";
			boolean useCache = false;
			boolean resetCache = false;
            // The cache stays off when the setting is missing or unreadable.
            try {
                useCache = AppInitializer.getSettings().getProperties().getBoolean("prop_3d_usecache", false);
            } catch (Exception e) {
            }
            try {
					String mapurl = map.getFilePath();
					int pos = mapurl.lastIndexOf("/");
					// Takes the map file's directory plus "/cache": "/maps/alps/a.map" gives
					// "/maps/alps/cache". If this fails, the cache is turned off.
					cacheFolder = mapurl.substring(0, pos) + "/cache";
					new javax.microedition.io.file.FileConnection(cacheFolder, true).mkdir();
			} catch (Exception e) {
				useCache = false;
			}
			float hdfact = 1.0f;
			if (is3DFactor > 0) {
				hdfact = 1.4f;
			}
			// Percent value, default 100. The atlas gets (hdfactor*hdfact)/100, so 100 on a 3D map
			// gives 1.4 and 120 on OpenStreetMap gives 1.2.
			float hdfactor = 100;
 	        try {
	            hdfactor = AppInitializer.getSettings().getProperties().getInt("prop_3d_heightfactor");
	        } catch (Exception e) {
	        }
			// Cache files are cleared on every load. An info alert appears only if at least one
			// was found.
			resetCache = deleteCacheFiles(cacheFolder);
			if(resetCache) Alerts.showInfoAlert(StringTable.infoHeader, StringTable.newDemData);
			
			// 1 for slider values up to 1, otherwise 3.
			int mapScope = 3;
			if(zoomSlidebarValue <= 1) mapScope = 1;
			
			nativeInitAtlas("", mapDescriptor.width,
					mapDescriptor.height, mapDescriptor.getInfo().tiledColumns, mapDescriptor.getInfo().tiledRows, (double) (hdfactor*hdfact)/100.0, rp0x, rp0y, rp2x, rp2y, mapScope, is3DFactor, useCache, cacheFolder);
			updateFrameRates();
			renderingEnabled = true;
		}
	}

	/**
	 * Returns true when any entry starting with "ch" and ending in ".dat" was found, even if
	 * deleting it threw.
	 */
	private boolean deleteCacheFiles(String dirPath) {
		boolean deleteResult = false;
		FileList fileList = null;
		try {
			fileList = new FileList(1, new String[] { dirPath }, 0);
		} catch (Exception e) {
		}
		for (int j = 0; j < fileList.size(); j++) {
			FileList.FileEntry fileEntry = fileList.entryAt(j);
			String name = fileEntry.shortName();
			if (name.startsWith("ch") && name.endsWith(".dat")) {
				try {
					FileOperation.delete(fileEntry.url);
				} catch (Exception e) {
				}
				deleteResult = true;
			}
		}
		return deleteResult;
	}
	
	private void updateFrameRates() {
		int fps_normal = 20;
		int fps_navigation = 10;
		// If the first read throws, both defaults stay. If only the second throws, the stored
		// normal rate is kept with the navigation default.
		try {
			fps_normal = AppInitializer.getSettings().getProperties().getInt("prop_3d_fps_normal");
			fps_navigation = AppInitializer.getSettings().getProperties().getInt("prop_3d_fps_navigation");
		} catch (Exception e) {
		}
		nativeSetFrameRates(fps_normal, fps_navigation);
	}

	/**
	 * Scales canvas deltas down by 5 and negates x and y: deltaX 50 gives offsetX -10, and
	 * rotation 90 gives offsetZ 18. The next frame reads them.
	 */
	public void setOffset(float canvasDeltaOffsetX, float canvasDeltaOffsetY, float rotation) {
		offsetX = -canvasDeltaOffsetX / 5;
		offsetY = -canvasDeltaOffsetY / 5;
		offsetZ = rotation / 5;
	}

	/**
	 * Truncates toward zero: 45.9 becomes 45.
	 */
	public void setAzimuth(float degree) {
		azimuth = (int) degree;
	}

	@Override
	public boolean isVisible() {
		return destroyed;
	}

	@Override
	public int getLayerZPosition() {
		return 0;
	}

	public boolean isCreated() {
		synchronized (createdLock) {
			return created;
		}
	}
	
	private void setCreated(boolean created) {
		synchronized (createdLock) {
			this.created = created;
		}
	}

	private MapView2 host;
	

	/**
	 * Runs on the UI thread: hides the view, pauses native rendering, switches to on-demand
	 * rendering and shuts down ResourceOpener.
	 */
	public void pause() {
		Runnable r = new Runnable() {
			public void run() {
				GLMap.this.setVisibility(GLMap.INVISIBLE);
				nativeOnPause();
				GLMap.this.setRenderMode(RENDERMODE_WHEN_DIRTY);
				ResourceOpener.shutdown();
			}
		};
		
		((MIDlet) (MIDlet.currentContext)).runOnUiThread(r);
	}
	
	public void resume() {
		Runnable r = new Runnable() {
			public void run() {
				GLMap.this.setVisibility(GLMap.VISIBLE);
				GLMap.this.setRenderMode(RENDERMODE_CONTINUOUSLY);
				GLMap.this.setFocusableInTouchMode(true);
				GLMap.this.requestRender();
			}
		};
		
		((MIDlet) (MIDlet.currentContext)).runOnUiThread(r);
		// These run on the calling thread at once, while the visibility change waits for the UI
		// thread.
		updateFrameRates();
		resumePending = true;

	}

	/**
	 * Forces a render with rendering disabled, so onDrawFrame runs once more and calls destroy on
	 * the GL thread.
	 */
	public void close() {
		Runnable r = new Runnable(){

			@Override
			public void run() {
				setVisibility(GLMap.VISIBLE);
				renderingEnabled = false;
				setRenderMode(RENDERMODE_CONTINUOUSLY);
				requestRender();
			}

		};
		DisplayController2.runOnUiThread(r);
	}

	/**
	 * Returns a texture id, or -1 when no context is held, the category or icon is not found, or
	 * an exception occurs.
	 */
	public int getPoiIconTexture(final int group, final boolean flip) {
		int texture = -1;
		try {
			GL10 gl = this.gl;
			if(gl != null) {
				PoiCategoryRegistry.Category cat = PoiCategoryRegistry.getInstance().findById(group);
				if (cat != null) {
					BitmapImage image = IconLoader.getPoiIconSimple(cat.getIconFile(), flip); 
					if (image != null) {
						// Mipmaps must exist before uploadBitmaps walks them.
						image.buildMipmaps();
						texture = GLTextures.createTexture(gl);
						uploadBitmaps(image);
					}
				}
			}
		} catch (Exception e) {
			Logger2.logErrorDetail("load byte icon faild", e);
		}
		return texture;
	}

	// Callbacks invoked from native code; their names are passed to nativeInitGL.
	public void callSendClickedPoi(String group,float x,float y, int id){ 
		sendClickedPoi(group,x, y,id);
	}
	
	public void callSetAltitudeTxt(int altitude){
		setAltitudeTxt(altitude);
	}
	
	public boolean callHL(int action, float x, float y){
		return handleLongPress( action,x,y);
	}

	public float [] callToCoordinate(int x, int y, int zoom){
		return toCoordinate(x,y,zoom);
	}
public void callRequestTexTile(int x, int y, int z){
		 requestTexTile(x, y, z);
	}
	
	public String callRequestTile(int x, int y, long tilehash){
		return requestTile(x, y, tilehash);
	}
	
	public int[] callToPixel(float lon,float lat, int zoomlevel){
		return toPixel(lon,lat,zoomlevel);
	}
	
 	public void callBreakTexTile(int x, int y, int z){
		 breakTexTile(x, y, z);
	}
	
	public void callBreakTexTileAll(){
		 breakTexTileAll();
	}
	
	public native void nativeInitGL(int widht, int height, int resID, String[] callbackNames);
	public native void nativeInitMap(String name, int mapw, int maph, int tileWidth, int tileHeight, double berlinX,
			double berlinY, double havanaX, double havanaY, double lonOffset);
	public native void nativeDrawIteration(double offsetX, double offsetY, double offsetZ, int azimuth, int bindedTexIds,
			int x, int y, int z);
	public native void nativeOnDestroy();

	public native void nativeOnPause();
	public native void nativeOnResume();
	public native void nativeResize(int width, int height);

	public native void nativeScale(int scale);
   public native void nativeSetTrack(float[] longit, float[] latit, String[] infos, int color, int route_ani_duration);
	public native void nativeCloseTrack();
	public native void nativeNotifyTileByteArray(byte[] zipedarray, byte[] indexByte, String markerid);
	public native void nativeSetMode(int mode, int pitch);
	public native int nativeGetCameraHeight();
	public native int nativeGetCameraAngle();
	public native void nativeSetDateTimeUTC(int year, int month, int day, int hour, int minute);
	public native int nativeGetShadowPercent();
	public native void nativeSetFrameRates(int fps_normal, int fps_navigation);
	
	public native void nativeSetTouch(int state, int id, int isDragCenter, int natObj,
			float canvasDeltaOffsetX, float canvasDeltaOffsetY, int response);

	public native float nativeGetLocationLat();
	public native float nativeGetLocationLon();
	public native void nativeSetLocationLatLon(float lon, float lat, int iseGPS, int c, int deg, int altitude);

	public native void nativeInit3D();
	public native void nativeInitAtlas(String folderpath, int mapwidth,int mapheight, int xTiles, int yTiles, double heightFactor, double nwLon, double nwLat, double seLon, double seLat,
			int mapScope, int is3Df, boolean useCache, String cacheFolder);
	

	static {
		// A failed load is only logged; each native method then throws UnsatisfiedLinkError when
		// first called.
		try {
			System.loadLibrary("map3d");
		} catch (UnsatisfiedLinkError e) {
			Logger2.logErrorDetail("Loading libmap3d failed: ", e);
		}
	}

	@Override
	public void onDrawFrame(final GL10 gl) {
		if(destroyed) return;
		
		if (renderingEnabled) {
			Tile tile = uploadNextTile(gl);
			if (tile != null) {
				// Zoom is passed relative to zoomLevel: tile zoom 5 with zoomLevel 3 gives 2.
				nativeDrawIteration(offsetX, offsetY, offsetZ, azimuth, tile.priority, tile.x, tile.y, tile.zoom - zoomLevel);
			} else {
				// -1 in every tile field means no new texture this frame.
				nativeDrawIteration(offsetX, offsetY, offsetZ, azimuth, -1, -1, -1, -1);
			}

			if (resumePending) {
				nativeOnResume();
				resumePending = false;
			}
			// host must be a Map3DView here, or the cast throws.
			cameraAngle = nativeGetCameraAngle();
			((Map3DView) host).control.setZoomLevel(cameraAngle);
		} else {
			destroy();
		}
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config ) {
		this.gl = gl;
		// On a re-created surface, the old native state is destroyed. The flags and currentMap are
		// reset so loadMap cannot skip the reload.
		if (isCreated()) {
			destroy();
			destroyed = false;
			renderingEnabled = true;
			currentMap = null;
		}
		MapDescriptor2[] map = host.getDescriptors();
		// descriptors[0] must be a MapDescriptor and descriptors[1] a MultiMap.
		MapDescriptor mapDescriptor = (MapDescriptor) map[0];
		if (mapDescriptor == null) {
			return;
		}

		String[] names = null;
		try {
			// Slots are fixed by index. A failed lookup is swallowed, leaving that slot and all
			// later ones null.
			names = new String[12];

			names[0] = GLMap.class.getMethod("t", new Class[] { String.class }).getName();
			names[1] = GLMap.class.getMethod("callRequestTile", new Class[] { int.class, int.class, long.class }).getName();
			names[2] = GLMap.class.getMethod("E", new Class[] { String.class }).getName();
			names[3] = GLMap.class.getMethod("callSetAltitudeTxt", new Class[] { int.class }).getName();
			names[4] = GLMap.class.getMethod("callHL", new Class[] { int.class, float.class, float.class }).getName();
			names[5] = GLMap.class.getMethod("callToCoordinate", new Class[] { int.class, int.class, int.class }).getName();
			names[6] = GLMap.class.getMethod("callRequestTexTile", new Class[] { int.class, int.class, int.class }).getName();
			names[7] = GLMap.class.getMethod("callToPixel", new Class[] { float.class, float.class, int.class }).getName();
			names[8] = GLMap.class.getMethod("callBreakTexTile", new Class[] { int.class, int.class, int.class }).getName();
			names[9] = GLMap.class.getMethod("callBreakTexTileAll", new Class[] {}).getName();
			names[10] = GLMap.class.getMethod("callSendClickedPoi", new Class[] { String.class, float.class, float.class, int.class }).getName();
			names[11] = GLMap.class.getMethod("getPoiIconTexture", new Class[] { int.class, boolean.class }).getName();
		} catch (SecurityException | NoSuchMethodException e1) {
		}		

		nativeInitGL(host.getWidth(), host.getHeight(), host.getResourceId(), names);
		nativeInit3D();

		String mapmetadata = mapDescriptor.getInfo().name;

		nativeInitMap(mapmetadata, 1296000, 648000, 500, 500, 0.0, 90.0, 0.0, -90.0, 360);
		MultiMap multiMap = (MultiMap) map[1];
		// Any loadMap failure leaves created false, so onSurfaceChanged skips the viewport and
		// resize.
		try {

			loadMap(multiMap, zoomIndex);
			setCreated(true);
		} catch (Exception e) {
			setCreated(false);
		}
		this.gl = null;
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		if (isCreated()) {
			if (renderingEnabled && !destroyed) {
				gl.glViewport(0, 0, width, height);
				nativeResize(width, height);
			}
		}
	}

	/**
	 * Runs its body at most once per creation, under tileLock. It marks the view as no longer
	 * created and switches to on-demand rendering.
	 */
	public void destroy() {
		synchronized (tileLock) {
			if (!destroyed) {
				renderingEnabled = false;
				setRenderMode(RENDERMODE_CONTINUOUSLY);
				requestRender();
				nativeOnDestroy();
				setRenderMode(RENDERMODE_WHEN_DIRTY);
				setCreated(false);
				destroyed = true;
			}
		}
	}

	@Override
	public String toString() {
		return "GLMap";
	}
}
