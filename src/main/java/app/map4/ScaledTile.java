/*
 * Wraps a plain tile loader and returns its images at twice their width and height. Loading,
 * readiness, level and release are passed straight to the inner loader. The overlay postprocessing
 * is switched off inside it, so it can be applied to the enlarged image instead.
 */
package app.map4;

import app.archive.InvalidVersionException;
import app.crypto3.CipherState;
import app.ui.BitmapImage;
import fendelor.map.descriptor.MapDescriptor;

public class ScaledTile extends MapTile {

  private TileLoader2 innerTile;

  public ScaledTile(MapDescriptor descriptor, int x, int y) {
    innerTile = createInnerTile(descriptor, x, y);
    // Postprocessing is off here so that `scaleTile` can apply it after enlarging, with overlays
    // drawn at the final size.
    innerTile.setPostprocess(false);
  }

  /**
   * A null image stays null. Otherwise, for example, 256×256 becomes 512×512 and is then
   * postprocessed. This runs on every getter call, so each call builds a new image.
   */
  private BitmapImage scaleTile(BitmapImage img) {
    if (img == null) {
      return null;
    }
    int w = img.getWidth();
    int h = img.getHeight();
    img = img.scale(w * 2, h * 2);
    return innerTile.applyPostprocess(img);
  }

  @Override
  public int getLevel() {
    return innerTile.getLevel();
  }

  @Override
  public boolean isReady() {
    return innerTile.isReady();
  }

  @Override
  public void load(CipherState cipherState, boolean b) throws InvalidVersionException, InterruptedException {
    innerTile.load(cipherState, b);
  }

  @Override
  public BitmapImage getImage() {
    return scaleTile(innerTile.getImage());
  }

  @Override
  public BitmapImage getImageAt(int pos) {
    return scaleTile(innerTile.getImageAt(pos));
  }

  @Override
  public void release() {
    innerTile.release();
  }

  /**
   * Package-private factory for the wrapped loader. It is called from the constructor, so an
   * override runs before any subclass fields are set.
   */
  TileLoader2 createInnerTile(final MapDescriptor descriptor,
      final int x, final int y) {
    return new TileLoader2(descriptor, x, y);
  }
}
