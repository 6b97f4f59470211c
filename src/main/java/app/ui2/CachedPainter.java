/*
 * Paints through the abstract renderBuffer, either directly or, when the class-wide caching flag
 * is on, by rendering once into an image of the requested size. A highlighted copy is also
 * rendered when the constructor asked for it, and later calls just draw the stored image.
 */
package app.ui2;

import app.ui.BitmapImage;
import app.ui.CanvasGraphics;

/**
 * Painter that can keep its output in image buffers, optionally with a
 * highlighted variant. Buffers are dropped on errors or by {@link #clearCache()}.
 *
 */
public abstract class CachedPainter {
		private boolean withHighlight;
		private BitmapImage cachedImage;
		private BitmapImage highlightImage;

		public CachedPainter(boolean cacheHighlightsToo) {
			this.withHighlight = cacheHighlightsToo;
		}
		
		protected abstract void renderBuffer(int x, int y, boolean indicate, CanvasGraphics g);
		
		private static boolean cachingEnabled;
		
		public void paintCached(boolean indicate, CanvasGraphics g, int left,
				int top, int width, int height) {
			try {
			if(cachingEnabled == false) {
				renderBuffer(left, top, indicate, g);
			} else {
				BitmapImage img = cachedImage;
				BitmapImage selectedImg = highlightImage;
				// Buffers are built only when none exist, so later width or height changes are
				// ignored until clearCache drops them.
				if(img == null) {
					img = BitmapImage.createBlank(width, height);
					renderBuffer(0,0,false, img.getCanvas());
					if(withHighlight) {
						selectedImg = BitmapImage.createBlank(width, height);
						renderBuffer(0,0,true, selectedImg.getCanvas());
					}

					cachedImage = img;
					highlightImage = selectedImg;
				}

				// If there is no cached highlight copy, a highlighted paint falls back to the
				// plain image.
				if(indicate && selectedImg != null) {
					g.drawImageAligned(selectedImg, left, top, 20);
				} else {
					g.drawImageAligned(img, left, top, 20);
				}
			}
			} catch (Exception e) {
				// Any rendering or drawing failure discards both buffers, so the next call
				// rebuilds them.
				cachedImage = null;
				highlightImage = null;
			}
		}
		
		/**
		 * Throw away current buffer (if availible).
		 */
		public void clearCache() {
			cachedImage = null;
			highlightImage = null;
		}
	}
