/*
 * A map tile that finds its image stream and decodes it on request. load tries the child
 * descriptor at the tile position and then the tile's own descriptor. Virtual levels are served by
 * the next real level down, using a scale and an offset inside the larger tile, and there is a
 * fallback to child descriptors and a buffered open. getImage or getImageAt then decode the
 * stream, applying overlay postprocessing when enabled.
 */
package app.map4;

import app.archive.LimitedInputStream;
import app.archive.LoadResult;
import app.archive.ResourceOpener;
import app.crypto3.CipherState;
import app.ui.BitmapImage;
import app.util.Logger2;
import app.util.ObjectList;
import shared.onyx.lang.StringTable;
import fendelor.map.descriptor.MapDescriptor;
import fendelor.map.descriptor.MultiMap;

public class TileLoader2 extends MapTile {

  /**
   * Stream found by the last load; isReady is false while it is null or empty.
   */
  public LimitedInputStream image;

  /**
   * Number of virtual levels skipped in the last load; it is passed to decoding as the scale.
   */
  private int zoomDepth;

  /**
   * offsetX and offsetY give the tile's position inside the real-level tile, set by loadTile.
   */
  private int offsetX;

  private int offsetY;

  /**
   * Used only by the final buffered open; its status is what getLevel returns, and load resets it
   * to 0.
   */
  private LoadResult tileBuffer = new LoadResult();

  /**
   * Controls both the first try via parentSource and the fallback to child descriptors.
   */
  private boolean useParent = true;

  private boolean postprocess = true;

  public MapDescriptor source;

  public MapDescriptor parentSource;

  private int tileX;

  private int tileY;

  public TileLoader2(MapDescriptor descriptor, int x, int y) {
    source = descriptor;
    // May be null when no child covers this position, in which case load goes straight to the
    // source.
    parentSource = descriptor.findChildAt(x, y);
    tileX = x;
    tileY = y;
  }

  /**
   * Tries each child at the same tile coordinates, reading through the parent's tile source. Null
   * is returned when there are no children or when no stream opens.
   */
  public static LimitedInputStream findFallbackImage(MapDescriptor descriptor, CipherState state, int tx, int ty) {
    ObjectList<MapDescriptor> children = descriptor.children;
    if (children == null || children.isEmpty()) return null;
    LimitedInputStream leaf = descriptor.createTileSource(state);
    final int n = children.size();
    int start = children.startIndex();
    for (int i = 0; i < n; i++) {
      MapDescriptor subDescriptor = children.getAt(start, i);
      LimitedInputStream result = ResourceOpener.openStream(
          subDescriptor.getTileFileName(tx, ty),
          subDescriptor.getInfo().getTileId(tx, ty),
          leaf,
          subDescriptor.isPackedFile() ? 2 : 0,
          descriptor.getInfo().version,
          null
      );
      // Move-to-front means repeated hits cost one open attempt.
      if (result != null) {
        // The child whose stream opened moves to the front of the list, so a later call for any
        // tile tries it first.
        children.removeAt(i);
        children.insertElementAt(subDescriptor, 0);
        return result;
      }
    }
    return null;
  }

  public static BitmapImage loadFallbackTile(MapDescriptor descriptor, CipherState state, int x, int y) {
    LimitedInputStream fromImage = findFallbackImage(descriptor, state, x, y);
    // Decoded without postprocessing, with no subsampling and zero scale and offsets.
    return renderTile(false, descriptor, x, y, 1, fromImage, 0, 0, 0);
  }

  private static boolean isMissing(LimitedInputStream descedant) {
    // Null and empty streams both count as missing.
    if (descedant == null) return true;
    return descedant.isEmpty();
  }

  private void loadTile(MapDescriptor descriptor, CipherState state, int tx, int ty, boolean onlyCached) {
    MapDescriptor leaf = descriptor;
    int subIndex = 0;
    int snx = 0;
    int sny = 0;
    // multi level descriptors are served by the next descriptor that is not multi level
    if (descriptor.getInfo().isVirtual) {
      // Example: index 2 with level 3 virtual and level 4 real gives subIndex 2 and q 4, so tx 13
      // becomes tx 3 with snx 1. The method returns with no image when the owner runs out of
      // levels.
      int depth = descriptor.index + 1;
      MultiMap owner = descriptor.getOwner();
      while (true) {
        subIndex++;
        leaf = owner.getDescriptor(depth);
        if (leaf == null) return;
        if (leaf.getInfo().isVirtual) depth++;
        else break;
      }
      int q = 1 << subIndex;
      snx = tx % q;
      sny = ty % q;
      tx /= q;
      ty /= q;
    }
    String fileName = leaf.getTileFileName(tx, ty);
    String logicalPath = leaf.getTileKey(tx, ty);
    LimitedInputStream tileSource = leaf.createTileSource(state);
    // Up to three attempts in order: a direct open with no buffer, the child fallback, and then,
    // unless onlyCached, an open with tileBuffer.
    image = ResourceOpener.openStream(fileName, logicalPath, tileSource, leaf.isPackedFile() ? 2 : 0, leaf.getInfo().version, null);
    if (useParent && isMissing(image)) {
      image = findFallbackImage(leaf, state, tx, ty);
    }
    if ((isMissing(image) && !onlyCached)) {
      image = ResourceOpener.openStream(fileName, logicalPath, tileSource, leaf.isPackedFile() ? 2 : 16, leaf.getInfo().version, tileBuffer);
    }
    // Offsets and depth are recorded even when no stream was found.
    offsetX = snx;
    offsetY = sny;
    zoomDepth = subIndex;
  }

  private BitmapImage createTile(boolean postProcess, int qs, LimitedInputStream image, int scale, int xOffset, int yOffset) {
    return renderTile(postProcess, source, tileX, tileY, qs, image, scale, xOffset, yOffset);
  }

  private static BitmapImage renderTile(boolean postProcess, MapDescriptor descriptor, int x, int y, int qs, LimitedInputStream image, int scale, int xOffset, int yOffset) {
    BitmapImage result = null;
    try {
      if (image != null && !image.isEmpty()) {
        // A mutable image is requested only when a postprocessor exists, because only mutable
        // images are drawn on.
        boolean makeMutable = OverlayPostprocessorManager.getInstance().hasPostprocessor();
        result = BitmapImage.fromStreamScaled(image, makeMutable, scale, xOffset, yOffset, qs);
        if (result != null) {
          if (postProcess && makeMutable && result.isMutable()) {
            OverlayPostprocessorManager.getInstance().drawLayerTile(descriptor, 1f, x, y, result);
          }
          if (makeMutable && !result.isMutable()) {
            if (qs > 1) {
              Logger2.errorLine("A tile postprocessor is set, but we did not get a mutable image, no supported when subsampling is enabled.");
            } else {
              Logger2.errorLine("A tile postprocessor is set, but we did not get a mutable image, perhapes Android version too old?");
            }
          }
        }
      }
      // The stream is closed after decoding, including when it held no data.
      closeQuietly(image);
    } catch (Throwable e) {
      // Exceptions are logged and rethrown unchecked; other throwables, such as memory errors, are
      // logged and give a null image.
      if (e instanceof Exception) {
        Logger2.logErrorDetail("Load Image Error TileImageMaker " + descriptor + " " + x + " " + y + " ", e);
        throw sneakyThrow(e);
      }
      else {
        Logger2.error(StringTable.errImageMemory, e);
        return null;
      }
    }
    return result;
  }

  private static void closeQuietly(LimitedInputStream image) {
    if (image != null) {
      try {
        image.close();
      } catch (Exception ignore) {
      }
    }
  }

  @Override
  public int getLevel() {
    return tileBuffer.status;
  }

  @Override
  public boolean isReady() {
    return image != null && !image.isEmpty();
  }

  @Override
  public void load(CipherState cipherState, boolean loadFromCacheOnly) {
    // Clears the previous result so a failed load leaves isReady false.
    tileBuffer.status = 0;
    image = null;
    // Tile coordinates are one-based here and are shifted to zero-based. Only a null result, not
    // an empty stream, falls through to the tile's own source.
    if (useParent && parentSource != null) loadTile(parentSource, cipherState, tileX - 1, tileY - 1, loadFromCacheOnly);
    if (image == null) {
      loadTile(source, cipherState, tileX - 1, tileY - 1, loadFromCacheOnly);
    }
  }

  @Override
  public BitmapImage getImage() {
    return getImageAt(1);
  }

  @Override
  public BitmapImage getImageAt(int qs) {
    return createTile(postprocess, qs, image, zoomDepth, offsetX, offsetY);
  }

  @Override
  public void release() {
    closeQuietly(image);
  }

  public void setAllowDownload(boolean allowDownload) {
    this.postprocess = allowDownload;
  }

  BitmapImage applyPostprocess(BitmapImage img) {
    // Null or immutable images come back unchanged.
    if (img == null || !img.isMutable()) return img;
    return OverlayPostprocessorManager.getInstance().drawLayerTile(source, 1f, tileX, tileY, img);
  }

  @Override
  public void setPostprocess(boolean postprocess) {
    this.postprocess = postprocess;
  }

  public void setUseParent(boolean useParent) {
    this.useParent = useParent;
  }

  @Override
  public String toString() {
    return tileX + ", " + tileY + ": " + image;
  }

  // rethrows a checked exception without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
