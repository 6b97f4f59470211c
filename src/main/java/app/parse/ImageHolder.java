package app.parse;

import app.ui.BitmapImage;

import app.util.Logger2;

/**
 * Holds a bitmap image
 * 
 */
public class ImageHolder {
	private BitmapImage image;

	ImageHolder (BitmapImage i, Bounds bounds) {
		image= i;
	}

	public BitmapImage getImage () {
		// Null is logged but still returned, so callers must handle it.
		if (image == null) Logger2.write("image is null");
		return image;
	}

	void updateBounds (Bounds bounds) {
		
	}

	/**
	 * Mutable edges, all zero when built by the no-argument constructor.
	 */
	public static class Bounds {
		public float left;
		public float top;
		public float right;
		public float bottom;

		Bounds () {
			left= 0;
			top= 0;
			right= 0;
			bottom= 0;
		}

		public void set (float left2, float top2, float right2, float bottom2) {
			left= left2;
			top= top2;
			right= right2;
			bottom= bottom2;
		}

		Bounds (float left2, float top2, float right2, float bottom2) {
			left= left2;
			top= top2;
			right= right2;
			bottom= bottom2;
		}
	}
}
