package app.res;

import app.core.IconLoader;
import app.ui.BitmapImage;

/**
 * Images of the licence screens by id; each is loaded once and then kept.
 */
public final class ImageStore {
	/** The licence (trust) icon beside the bind-device button. */
	public static final int BIND_ICON = 0;
	private static final String[] NAMES = { "trust.png" };
	private static final ImageStore INSTANCE = new ImageStore();
	private final BitmapImage[] images = new BitmapImage[NAMES.length];

	public static ImageStore getInstance() {
		return INSTANCE;
	}

	public synchronized BitmapImage getImage(int id) {
		if (images[id] == null)
			images[id] = IconLoader.getIconOrDefault(NAMES[id]);
		return images[id];
	}
}
