/*
 * Base type for map tiles. Its factory picks the loader implementation from the descriptor, and
 * its abstract methods define the load, query and release cycle each loader follows.
 */
package app.map4;

import app.archive.InvalidVersionException;
import app.crypto3.CipherState;
import app.ui.BitmapImage;
import fendelor.map.descriptor.MapDescriptor;

public abstract class MapTile {
  /**
   * The order of checks matters: a set flag always wins, then the owner's default region chooses
   * the composite or scaled tile, and anything else, including a missing owner, uses the plain
   * loader.
   */
  public static MapTile create(MapDescriptor descriptor, int x, int y) {
    if (descriptor.isFlagSet()) {
      return new MapboxTileLoader(descriptor, x, y);
    } else if (descriptor.getOwner() != null && descriptor.getOwner().getDefaultRegion() == ScaleMode.TRUE_MODE) {
      return new CompositeTile(descriptor, x, y);
    } else if (descriptor.getOwner() != null && descriptor.getOwner().getDefaultRegion() == ScaleMode.SCALE_MODE) {
      return new ScaledTile(descriptor, x, y);
    } else {
      return new TileLoader2(descriptor, x, y);
    }
  }

  public abstract boolean isReady();

  public abstract void load(CipherState cipherState, boolean b) throws InvalidVersionException, InterruptedException;

  public abstract BitmapImage getImage();

  public abstract BitmapImage getImageAt(int i);

  public abstract void release();

  public abstract int getLevel();

  /**
   * A no-op by default, so only loaders that override it react to this setting.
   */
  public void setAllowDownload(boolean allow) {
  }

  /**
   * No-op by default; only loaders that draw overlays onto their tiles override it.
   */
  public void setPostprocess(boolean postprocess) {
  }

}
