package app.res;

import javax.microedition.midlet.MIDlet;

import android.graphics.BitmapFactory;
import app.R;
import app.ui.BitmapImage;

/**
 * Images of the licence screens by their Android resource id; each is loaded once and then kept.
 */
public final class ImageStore {
	/** The licence (trust) icon beside the bind-device button. */
	public static final int BIND_ICON = R.drawable.trust;
	private static final ImageStore INSTANCE = new ImageStore();
	private final java.util.Map<Integer, BitmapImage> images = new java.util.HashMap<Integer, BitmapImage>();

	public static ImageStore getInstance() {
		return INSTANCE;
	}

	/**
	 * Synchronized, so two threads asking for the same id decode it only once.
	 */
	public synchronized BitmapImage getImage(int id) {
		BitmapImage image = images.get(id);
		if (image == null) {
			// Decoded from the app's resources on first use; nothing here ever removes it from the
			// map.
			image = new BitmapImage(BitmapFactory.decodeResource(MIDlet.getContext().getResources(), id));
			images.put(id, image);
		}
		return image;
	}
}
