/*
 * Builds images for map display: a grey placeholder tile with a border and a centred map symbol, a
 * white blank image, and images decoded from raw bytes.
 */
package app.util;

import java.io.IOException;

import app.platform.AppInitializer;
import app.ui.BitmapImage;
import app.ui.CanvasGraphics;
import shared.onyx.lang.StringTable;

public class ImageUtils {
	private static BitmapImage mapImage;
	private static int mapImageHalf;
	

	/**
	* Creates a placeholder map tile of the given size.
	*/
	public static BitmapImage createMapImage(int width , int height) {
		BitmapImage image = BufferedCanvas
				.createImage(width, height, false/* no alpha */);
		CanvasGraphics g = image.getCanvas();
		
		g.setColor(0xffdddddd);
		g.fillRect(0.0F,0.0F,width,height);

		g.setColor(255);
		g.strokeRect(0.0F,0.0F,width,height);

		// The symbol is loaded once and cached statically; its half width is used on both axes, so
		// the centring assumes a square symbol.
		if(mapImage == null) {
			mapImage = AppInitializer.getSettings().createRequest(AppInitializer.getSettings().getSettings().tile,  BackgroundStyle.WHITE, "map.svg");
			
			mapImageHalf = mapImage.getWidth()/2;
			
			
		}
		
		// anchor 20: left | top
		g.drawImageAligned(mapImage, width/2 - mapImageHalf, height/2 - mapImageHalf, 20);
		
		return image;
	}

	public static BitmapImage decodeImage(byte[] rawImageData) throws Exception {
		if (rawImageData == null) {
			throw new IOException(StringTable.errImageMissing);
		}

		BitmapImage image = null;
		try {
			image = BitmapImage.fromBytes(rawImageData, 0, rawImageData.length);
		} catch (Throwable e) {
			// Exceptions are rethrown unchanged; other throwables, such as errors, are logged, and
			// the method returns null.
			if (e instanceof Exception) {
				throw (Exception) e;
			}

			// Errors other than exceptions are logged and yield no image.
			Logger2.error(StringTable.errImageMemory, e);
		}
		return image;
	}
	
	/**
	* Creates an image filled with white.
	*/
	public static BitmapImage createBlankImage(final int width , final int height) {
		// Same allocation as createMapImage, but with no border or symbol.
		BitmapImage image = BufferedCanvas.createImage(width, height, false/* no alpha */);
	CanvasGraphics gr = image.getCanvas();
	gr.setColor(0xffffff);
	gr.fillRect(0.0F,0.0F,width,height);
	return image;
	}
}
