package app.map4;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import javax.microedition.midlet.MidletTestRunner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import app.ui2.DisplayController2;
import fendelor.apps.common.AppContext;

@RunWith(MidletTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapLayer2DTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** A hold still pending when the map is closed and reset is dropped; holding a key later starts a new hold. */
	@Test
	public void aKeyCanBeHeldAgainAfterTheMapWasClosedAndReset() throws Exception {
		MapTileTest.openOnScreen(tmp.getRoot());
		MapLayer2D layer = (MapLayer2D) ((MapView) AppContext.getApp().getMapControl()).map;
		layer.startHold(5, 1000);
		layer.closeWithReset(false);
		layer.startHold(5, 1000);
		assertFalse(layer.cancelHold());
	}

	/** A press held at the left edge of the map moves the map on while it is held. */
	@Test
	public void aPressHeldAtTheEdgeMovesTheMap() throws Exception {
		MapTileTest.openOnScreen(tmp.getRoot());
		MapLayer2D layer = (MapLayer2D) ((MapView) AppContext.getApp().getMapControl()).map;
		int x = layer.canvas2.getCenterX();
		Thread.sleep(300);
		// LayerScreen.onPointerReleased takes the press, as the page's touch listener hands it on
		DisplayController2.getInstance().canvas.onPointerReleased(5, layer.getHeight() / 2);
		Thread.sleep(1500);
		assertNotEquals(x, layer.canvas2.getCenterX());
		layer.cancelHold();
	}
}
