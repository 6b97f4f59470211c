package app.map4;

import static org.junit.Assert.assertFalse;

import javax.microedition.midlet.MidletTestRunner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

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
}
