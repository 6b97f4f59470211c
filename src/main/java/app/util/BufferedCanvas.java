/*
 * Wraps an off-screen bitmap and its graphics so that shapes drawn over a translucent background
 * alpha can later be given that alpha. Each tracked draw samples one pixel row before and after
 * drawing and remembers the first changed colour. toImage then rewrites every pixel of a
 * remembered colour with the stored alpha. In native mode tracking is skipped and the bitmap is
 * returned as drawn; the static helpers draw images, with a grayscale copy as fallback.
 */
package app.util;

import device.info.DeviceInfo;
import app.ui.BitmapImage;
import app.ui.CanvasGraphics;
import shared.onyx.microedition.lcdui.ContentHolder;
import shared.onyx.microedition.lcdui.GraphicsSurface;

public class BufferedCanvas {
	/**
	 * Ring of the last six distinct remembered colours, each stored with the background alpha in
	 * its top byte; colorCount counts insertions and can exceed the length, so readers cap it with
	 * Math.min.
	 */
	private int[] recentColors = new int[6];
	private int colorCount;
	/**
	 * Only the alpha byte is kept here; the opaque default 0xff000000 switches tracking off in
	 * every tracked draw.
	 */
	private int backgroundColor = 0xff000000;
	private CanvasGraphics graphics;
	private BitmapImage image;
	private boolean nativeMode = false;

	/**
	 * Scratch row shared by all drawGrayscale calls, grown to the widest image seen and then
	 * reused.
	 */
	private static int[] rowBuffer;
	private GraphicsSurface lcdGraphics;


	public static BitmapImage createImage(int width, int height, boolean alphaChannel)
	{
		return BitmapImage.create(width, height, alphaChannel);
	}

	public static void drawImage(CanvasGraphics g, BitmapImage image, int x, int y,
			int anchor) {
		BitmapImage platformImage = null;
		if(image instanceof ContentHolder) {
			platformImage = image.getContent();
			if(platformImage != null){
				g.drawImageAligned(platformImage, x, y, anchor);
			}
		}
		
		// Reached when the image holds no platform content; the grey copy is drawn at layer 0xaa,
		// and the layer is set back to 255 afterwards.
		if(platformImage == null) {
			// Draw in grayscale
			g.setLayer(0xaa);
			drawGrayscale(g, image, x, y, anchor);
			g.setLayer(255);
		}
		
	}

	private static void drawGrayscale(CanvasGraphics g, BitmapImage image, int x, int y,
			int alignment) {
		
		int w = image.getWidth();
		int h = image.getHeight();

		// 2: vertical centre, 0x20: bottom
		if((alignment & 2) > 0) {
			y -= h / 2;
		} else if((alignment & 0x20)>0) {
			y -= h;
		}
		
		// 1: horizontal centre, 8: right
		if((alignment & 1) > 0) {
			x -= w / 2;
		} else if((alignment & 8)>0) {
			x -= w;
		}
		
		
		if(rowBuffer == null || rowBuffer.length < w) {
			rowBuffer = new int[w];
		}
		for(int i = 0; i < h; i++) {
			image.getPixels(rowBuffer, 0, image.getWidth(), 0, i, image.getWidth(), 1);

			for(int j = 0; j < w; j++) {
				// The green channel is used as the gray level; alpha is kept.
				int gray = (rowBuffer[j] & 0x0000ff00) >>> 8;

				// Example: 0x80FF4020 keeps alpha 0x80 and green 0x40, giving 0x80404040.
				int pixel = rowBuffer[j] & 0xff000000;
				pixel |= gray << 16;
				pixel |= gray << 8;
				pixel |= gray;
				
				rowBuffer[j] = pixel;
			}
			
			g.drawPixels(rowBuffer, 0, w, x, y+ i , w , 1, true);
		}
	}
	
	
	/**
	 * Returns the RGB of the first pixel that differs between the rows; the masked value is never
	 * negative, so -1 can only mean that nothing changed.
	 */
	private int firstDifferentColor(int[] row1, int[] row2) {
		for(int i = 0; i < row1.length; i++) {
			if(row1[i] != row2[i]) {
				return row2[i]&0x00ffffff;
			}
		}
		
		return -1;
	}

	/**
	 * Allocates a fresh full-width row on each call, so the before and after samples of a tracked
	 * draw never share storage.
	 */
	private int[] readRow(int y) {
		int w = image.getWidth();
		int[] row = new int[w];
		image.getPixels(row, 0, w, 0, y, w, 1);
		return row;
	}
	
	/**
	 * Applies the remembered colours, including their alpha, to all
	 * pixels of the same colour.
	 */
	public BitmapImage toImage() {
		if(nativeMode) {
			return image;
		}
		int w = image.getWidth();
		int h = image.getHeight();
		
		int[] pixels = new int[w * h];
		
		image.getPixels(pixels, 0, w, 0, 0, w, h);
		
		
		// Compares RGB only, so a pixel in a remembered colour takes that entry's alpha whatever
		// alpha it had.
		for(int i = 0; i < pixels.length; i++) {
			for(int j = 0; j < Math.min(colorCount, recentColors.length); j++) {
				if((pixels[i] & 0x00ffffff) == (recentColors[j] & 0x00ffffff)) {
					pixels[i] = recentColors[j];
				}
			}
		}

		image =  BitmapImage.fromPixels(pixels, w, h, true);
		return image;
	}

	public void drawRgbTracked(int x, int y, int width, int height,
			int startAngle, int arcAngle) {
		// Tracking needs a translucent background alpha from setBackground and a non-native
		// surface; otherwise the arc is just drawn.
		if(nativeMode || backgroundColor == 0xff000000) {
			graphics.strokeArc(x, y, width, height, startAngle, arcAngle);
			return;
		}
		// Decide what color it is
		int y0 = y + 2;
		int[] row0 = readRow(y0);

		graphics.strokeArc(x, y, width, height, startAngle, arcAngle);

		int[] row1 = readRow(y0);
		int color = firstDifferentColor(row0, row1);
		if(color != -1) {
			rememberColor(color);
		}
	}

	public void drawRegionTracked(int x, int y, int width, int height,
			int startAngle, int arcAngle) {
		
		if(nativeMode || backgroundColor == 0xff000000) {
			graphics.fillArc(x, y, width, height, startAngle, arcAngle);
			return;
		}
		
		// Decide what color it is
		int y0 = y + 2;
		int[] row0 = readRow(y0);

		graphics.fillArc(x, y, width, height, startAngle, arcAngle);

		int[] row1 = readRow(y0);
		int color = firstDifferentColor(row0, row1);
		if(color != -1) {
			rememberColor(color);
		}
	}
	
	public void fillRectTracked(int x, int y, int width, int height) {
		if(nativeMode || backgroundColor == 0xff000000) {
			graphics.fillRect(x, y, width, height);
			return;
		}

		
		// Decide what color it is
		int y0 = y;
		int[] row0 = readRow(y0);

		graphics.fillRect(x, y, width, height);

		int[] row1 = readRow(y0);
		int color = firstDifferentColor(row0, row1);
		if(color != -1) {
			rememberColor(color);
		}
	}

	/**
	 * Skips colours whose RGB is already stored; a new one is tagged with the current background
	 * alpha and written at colorCount modulo six, so the seventh distinct colour overwrites slot
	 * 0.
	 */
	private void rememberColor(int color) {
		for(int i = 0; i < Math.min(colorCount, recentColors.length); i++) {
			if((color & 0x00ffffff) == (recentColors[i] & 0x00ffffff)) {
				return;
			}
		}

		// It's a real new color
		recentColors[colorCount % recentColors.length] = (color | backgroundColor);
		colorCount++;
	}
	
	public BufferedCanvas(int width, int height) {
		image = BitmapImage.createBlank(width, height);
		graphics = image.getCanvas();
		
		// Native mode is set only when the canvas is a GraphicsSurface that reports itself active;
		// otherwise it stays false and tracking runs.
		if(graphics instanceof GraphicsSurface) {
			lcdGraphics = (GraphicsSurface) graphics;
			nativeMode = lcdGraphics.isActive();
		}
	}
	public CanvasGraphics getGraphics() {
		return graphics;
	}

	public void reset() {
		// Black with alpha 0x01; on devices that are not low-end this turns tracking on, so the
		// full-image fill records its colour if the top row changes.
		setBackground(0x01000000);
		fillRectTracked(0, 0, image.getWidth(), image.getHeight());
	}

	public void setBackground(int argb) {
		// Low-end devices keep the previous background alpha, so tracking stays as it was.
		if(! DeviceInfo.instance.isLowEnd()) {
			backgroundColor = argb & 0xff000000;
		}
		graphics.setColor(argb);
	}

	public void setColor(int argb) {
		graphics.setColor(argb);
		// Any plain colour resets the alpha to opaque, which turns tracking off until
		// setBackground is called again.
		backgroundColor = 0xff000000;
	}
	
	
}
