package app.map4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import javax.microedition.midlet.MidletTestRunner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import app.draw.AppState;
import app.ui.CanvasGraphics;
import fendelor.apps.navBrowser.NavBrowser;
import fendelor.apps.navBrowser.StartApp;

@RunWith(MidletTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapViewDrawsTilesTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static int colour(Bitmap b, int x, int y) {
		int p = b.getPixel(x, y);
		return Color.red(p) > 200 && Color.blue(p) < 60 ? Color.RED : Color.blue(p) > 200 && Color.red(p) < 60 ? Color.BLUE : p;
	}

	@Test
	public void theMapOpenedOnTheScreenDrawsItsTilesInTheirPlaces() throws Exception {
		// Zoom 3 at map pixel 768,1664: the middle of the red and blue halves of zoom 2's tile,
		// enlarged into tiles 2,6 (red) and 3,6 (blue) of pixels 512..1024, 1536..1792.
		MapTileTest.openOnScreen(tmp.getRoot());
		NavBrowser app = NavBrowser.instance;
		StartApp.draw(app);
		MapLayer2D layer = (MapLayer2D) ((MapView) app.getMapControl()).map;
		// The 2D map draws on its own surface in the window, under the map screen's controls.
		AppState surface = (AppState) layer.getState();
		assertTrue(surface.isAttachedToWindow());
		int w = layer.getWidth(), h = layer.getHeight();
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		// The tiles load in the background: frames are drawn, as the surface does, until they are in.
		for (int i = 0; i < 50 && colour(b, w / 2 + 40, h / 2) != Color.BLUE; i++) {
			Thread.sleep(100);
			surface.renderFrame(new CanvasGraphics(new Canvas(b), w, h));
		}

		// The point is at the middle of the screen, the tiles' top edge 128 pixels above it.
		assertEquals(Color.RED, colour(b, w / 2 - 40, h / 2));
		assertEquals(Color.BLUE, colour(b, w / 2 + 40, h / 2));
		assertEquals(Color.RED, colour(b, w / 2 - 40, h / 2 - 120));
		// above them zoom 3 has no tile
		assertNotEquals(Color.RED, colour(b, w / 2 - 40, h / 2 - 136));
		assertNotEquals(Color.BLUE, colour(b, w / 2 + 40, h / 2 - 136));
	}
}
