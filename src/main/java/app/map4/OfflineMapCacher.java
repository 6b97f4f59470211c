/*
 * Saves or deletes the stored tiles of a rectangular area, given by two corner coordinates, for
 * each layer of a multi-map from selectedIndex on, and then for the default elevation source. Each
 * layer's descriptor turns the corners into pixel positions, which division by the tile width
 * turns into tile indices. applySelection, run from the constructor, estimates the tile count into
 * gaugeValue and a size text into statusMessage before the form is laid out. doWork then walks
 * each range through walkTiles, carrying one running count across layers and elevation for the
 * progress gauge, with the inherited reverse flag choosing deletion.
 */
package app.map4;

import app.archive.FileOperation;
import app.archive.PageCache;
import app.elevation.ElevationRegistry;
import app.elevation.ElevationSource;
import app.geo.Coordinate;
import app.util.Logger2;
import app.util.MathUtil;
import app.util.TextUtils2;
import shared.onyx.lang.StringTable;
import fendelor.map.descriptor.MapDescriptor;
import fendelor.map.descriptor.MultiMap;

public abstract class OfflineMapCacher extends TaskForm {
	private final Coordinate[] corners;
	private final LayerInfo[] layers;
	public OfflineMapCacher(Coordinate[] c, MultiMap multiMap , boolean isSaveTask) {
		super(isSaveTask?StringTable.saveMapArea:StringTable.deleteAreaMap, isSaveTask);
		this.corners = c;
		this.layers = multiMap.getEntries();
		if ((multiMap.type & 4) != 0) {
			int layerCount = layers.length;
		}
		setLayerInfo(multiMap.mapName);
	}

	private void setLayerInfo(String title)
	{
		applySelection();
		buildLayout(title, StringTable.size+": "+statusMessage, gaugeValue,null,null,layers);
	}
    /**
     * Estimates tiles per layer as pixel area over tile area, rounded up; e.g. 1000 by 600 px with
     * 256 px tiles is 600000 / 65536 = 9.2, so 10.
     */
    private void computeTileCount() {
        double totalTiles = 0;
        for (int i = selectedIndex; i < layers.length; i++) {
            MapDescriptor descr = layers[i].getView();
            int[] topLeftPoint = descr.locate(corners[0]);
            int[] bottomRightPoint = descr.locate(corners[1]);

            float width = MathUtil.absInt(topLeftPoint[0] - bottomRightPoint[0]);
            float height = MathUtil.absInt(topLeftPoint[1] - bottomRightPoint[1]);
            int baseScale = descr.getInfo().tileWidth;
            int virtualScale = baseScale * baseScale;
            totalTiles += Math.ceil(width * height / virtualScale);
        }
        gaugeValue = (int) totalTiles;


    }

    /**
     * Size uses the first layer's tile width and the count in gaugeValue: count / 1,000,000 ×
     * width² / 2 MB. With 256 px tiles, 10 tiles give 0.33 and "< 1.0MB", 100 tiles about 3.3 MB.
     */
    private void updateSizeText() {
        MapDescriptor descr = layers[0].getView();
        int baseScale = descr.getInfo().tileWidth;
        int virtualScale = (baseScale * baseScale) / 2;

        // the tile count is computed on first use
        if (gaugeValue == 0) {
            computeTileCount();
        }


        double size =  (double)gaugeValue / 1000000.0 * (double)virtualScale;
        if (size < 1.0d) {
            statusMessage = "< 1.0MB";
        } else {
            statusMessage = "ca." + TextUtils2.formatDecimal(size, 1) + " MB";
        }

    }

    /**
     * Visits the inclusive tile rectangle between two corners given in either order, e.g. sx 5 and
     * ex 3 walks columns 3 to 5. Returns the running count, which grows for every visited tile,
     * skipped ones included.
     */
    private int walkTiles(int sx, int sy, int ex, int ey, TileNameProvider tileNameProvider, int doneCount) throws Exception {
    	int x1,x2,y1,y2;
    	// consecutive failed fetches; more than 10 abort the walk
    	int failedCnt = 0;
        if (sx > ex) {
             x1 = ex;
             x2 = sx;
        }
        else
        {
            x1=sx;
            x2=ex;
        }
        if (sy>ey){
            y1=ey;
            y2=sy;
        }
        else {
            y1=sy;
            y2=ey;
        }

        for (int x=x1; x<=x2;x++)
            for (int y = y1; y <= y2; y++) {
                // Cancelling stops the walk and returns the count so far.
                if (isCancelled()) {
                    return doneCount;
                }
                doneCount++;
                progressGauge.setProgressAsync(doneCount);
                String tileName = tileNameProvider.nameAt(x, y);
                String key = tileNameProvider.keyAt(x, y);
				// Names containing "pk" are skipped after being counted.
				if(tileName.contains("pk") )
					continue;
                // An existing tile is deleted in reverse mode, with failures only logged, and
                // counts as already saved in both modes.
                if (FileOperation.existsSafe(tileName)) {
                    if (reverse) {
                        try {
                            FileOperation.delete(tileName);
                        } catch (Exception e) {
                            Logger2.write("MAP DELETE ERROR!!!");
                        }
					} 					
                    alreadySaved++;
				} else if (!reverse) {					
                    totalCount++;
                    // A null fetch counts as a failure without throwing; only an exception after
                    // more than 10 consecutive failures ends the walk, and any success resets the
                    // counter. this.doneCount here is the field, separate from the parameter.
                    try {
                        if (PageCache.getInstance().fetch(tileName, key, -1, null) == null) {
                        	failedCnt++;
                        } else { 
                        	this.doneCount++;
                         	failedCnt = 0;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
						if (++failedCnt > 10)
                        	throw e;
                    }
                }
            }

        return doneCount;
	}

	@Override
	public void onFinished(boolean success) {		
	}
	
	public interface TileNameProvider{
    	public String keyAt(int x,  int y);
    	public String nameAt(int x,  int y);
    }
	@Override
    public void applySelection() {
        computeTileCount();
        updateSizeText();
    }

    
	@Override
	public void doWork() throws Exception {
		
		int doneCount = 0;
		for (int i = selectedIndex; i < layers.length; i++) {
            final MapDescriptor descriptor = layers[i].getView();
            final String filePath = descriptor.getFilePath();
            // Tiles are addressed relative to the folder holding the layer's file.
            final String layerPath = TextUtils2.ensureTrailingSlash(FileOperation.parentPath(filePath));


            int[] topLeftPoint = descriptor.locate(corners[0]);
            int[] bottomRightPoint = descriptor.locate(corners[1]);

            int baseScale = descriptor.getInfo().tileWidth;
            // Tile indices are pixel positions divided by the tile width, e.g. pixel 1000 with 256
            // px tiles is tile 3.
            int sx = topLeftPoint[0]/baseScale;
            int sy = topLeftPoint[1]/baseScale;
            int ex = bottomRightPoint[0]/baseScale;
            int ey= bottomRightPoint[1]/baseScale;

            doneCount = walkTiles(sx,sy,ex,ey, new TileNameProvider() {
				@Override
				public String nameAt(int x, int y) {
					return descriptor.getInfo().getTileUrl(layerPath, x, y);
				}
				@Override
				public String keyAt(int x, int y) {
						return descriptor.getInfo().getTileId(x, y);
				}
			}, doneCount);
		}
		ElevationSource elevation = ElevationRegistry.getDefault();
		if (elevation != null) {
			TileNameProvider tileNameProvider = new TileNameProvider() {
				@Override
				public String nameAt(int x, int y) {
					return elevation.describeRange(x, y);	
				}

				@Override
				public String keyAt(int x, int y) {
						return null;
				}
			};
			// Elevation indices come straight from the source, without division by a tile width,
			// and its names need no key.
			int[] topLeftPoint = elevation.getIndices(corners[0]);
			int[] bottomRightPoint = elevation.getIndices(corners[1]);
			walkTiles(topLeftPoint[0], topLeftPoint[1], bottomRightPoint[0], bottomRightPoint[1], tileNameProvider, doneCount);
		}
		
	}
}
