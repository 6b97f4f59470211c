/*
 * Builds one 512×512 map tile for a layer, either from a ready-made fallback image or by stitching
 * four tiles of the previous layer of the same atlas. The constructor resolves that previous layer
 * once, and `load` does all the work: it tries the fallback first and composes the quadrants only
 * if none is returned. Any loaded image then gets the overlay pass for this layer. `isReady` and
 * both image getters just report the `tile` field, which `release` clears.
 */
package app.map4;

import app.crypto3.CipherState;
import app.ui.BitmapImage;
import app.ui.CanvasGraphics;
import fendelor.map.descriptor.AtlasMap;
import fendelor.map.descriptor.MapDescriptor;

public class CompositeTile extends MapTile {

  private MapDescriptor source;
  private MapDescriptor baseSource;
  private BitmapImage tile;
  private int tileX;
  private int tileY;

  public CompositeTile(MapDescriptor descriptor, int x, int y) {
    AtlasMap owner = (AtlasMap) descriptor.getOwner();
    source = descriptor;
    // The sub-tiles for composition come from the layer before this one in the owning atlas, so
    // the descriptor's owner must be an `AtlasMap`.
    baseSource = owner.previousLayer(descriptor);
    tileX = x;
    tileY = y;
  }

  @Override
  public int getLevel() {
    return 0;
  }

  /**
   * Loads one tile with parent fallback and postprocessing off, keeps its image only if it became
   * ready, and releases the loader before drawing. A missing image throws, which makes `load` drop
   * the whole composite.
   */
  private void loadSubTile(CanvasGraphics g, int offsetX, int offsetY, MapDescriptor md, CipherState cstate,
                           boolean noDownload, int subx, int suby) throws Exception {
    TileLoader2 tile = new TileLoader2(md, subx, suby);
    tile.setUseParent(false);
    tile.setPostprocess(false);
    tile.load(cstate, noDownload);
    BitmapImage img = null;
    if (tile.isReady()) {
      img = tile.getImage();
    }
    tile.release();
    if (img == null) {
      throw new Exception("Image can not be loaded!");
    }
    g.drawImageAligned(img, offsetX, offsetY, 20);
  }

  @Override
  public boolean isReady() {
    return tile != null;
  }

  @Override
  public void load(CipherState cstate, boolean noDownload) {
    // The fallback lookup uses coordinates shifted down by one; a null result means none exists
    // and the tile is stitched instead.
    tile = TileLoader2.loadFallbackTile(source, cstate, tileX - 1, tileY - 1);
    if (tile == null) {
      // Each tile covers a 2×2 block of base tiles. For example, tileX = 3 gives x = 5, so the
      // quadrants use base columns 5 and 6.
      int x = tileX * 2 - 1;
      int y = tileY * 2 - 1;
      BitmapImage scaled = null;
      scaled = BitmapImage.create(512, 512, false);
      CanvasGraphics g = scaled.getCanvas();
      // Quadrants are drawn in order top-left, top-right, bottom-left, bottom-right, each at its
      // 256-pixel offset; the first failure stops the rest.
      try {
        loadSubTile(g, 0, 0, baseSource, cstate, noDownload, x + 0, y + 0);
        loadSubTile(g, 256, 0, baseSource, cstate, noDownload, x + 1, y + 0);
        loadSubTile(g, 0, 256, baseSource, cstate, noDownload, x + 0, y + 1);
        loadSubTile(g, 256, 256, baseSource, cstate, noDownload, x + 1, y + 1);
      } catch (InterruptedException ex) {
        // Errors are printed only when downloads are allowed. A failed sub-tile leaves `scaled`
        // null, so `tile` stays null and `isReady` is false.
        if (!noDownload) System.out.println(" int load ERROR " + (tileX - 1) + " " + (tileY - 1) + "  noDownload= " + noDownload + " -> " + ex.getMessage());
        scaled = null;
      } catch (Exception ex) {
        if (!noDownload) System.out.println("load ERROR " + (tileX - 1) + " " + (tileY - 1) + "  noDownload= " + noDownload + " -> " + ex.getMessage());
        scaled = null;
      }
      tile = scaled;
    }

    // Overlays are drawn onto both fallback and composed images, using overlay level 1 and the
    // unshifted tile coordinates.
    if (tile != null) {
      OverlayPostprocessorManager.getInstance().drawLayerTile(source, 1, tileX, tileY, tile);
    }
  }

  @Override
  public BitmapImage getImage() {
    return tile;
  }

  @Override
  public BitmapImage getImageAt(int pos) {
    return tile;
  }

  @Override
  public void release() {
    if (tile != null) {
      tile = null;
    }
  }
}
