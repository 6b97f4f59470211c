package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import javax.microedition.midlet.MidletTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.ui.BitmapImage;
import app.util.BackgroundStyle;
import app.util.BoxSpec;
import fendelor.apps.navBrowser.StartApp;

@RunWith(MidletTestRunner.class)
public class IconLoaderTest {

	@Test
	public void drawsAnIconInItsTileAndTheDummyForAMissingOne() {
		StartApp.start();
		BoxSpec tile = IconLoader.defaults.tile;
		BitmapImage map = IconLoader.loadIconFor(tile, BackgroundStyle.GREY, "map.svg");
		assertEquals(tile.width, map.getWidth());
		assertEquals(tile.height, map.getHeight());
		// Same tile and style give the cached bitmap. Another style gives another bitmap.
		assertSame(map, IconLoader.loadIconFor(tile, BackgroundStyle.GREY, "map.svg"));
		assertNotSame(map, IconLoader.loadIconFor(tile, BackgroundStyle.WHITE, "map.svg"));

		// loadIconWith gives null for a missing file. getIconOrDefault falls back to the dummy
		// icon drawn on WHITE in the default tile.
		assertNull(IconLoader.loadIconWith("missing.svg", true, false, false, false));
		assertSame(IconLoader.loadIconFor(tile, BackgroundStyle.WHITE, "dummy.svg"),
				IconLoader.getIconOrDefault("missing.svg"));
	}
}
