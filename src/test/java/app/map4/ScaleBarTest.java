package app.map4;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import javax.microedition.midlet.MidletTestRunner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import app.geo.Coordinate;
import app.ui.CanvasGraphics;
import app.ui2.DisplayController2;
import fendelor.apps.common.AppContext;
import fendelor.map.descriptor.AtlasMap;
import fendelor.map.descriptor.MapDescriptor;

@RunWith(MidletTestRunner.class)
public class ScaleBarTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void theBarShowsARoundLengthInMetresOrKilometresForTheMapScale() throws Exception {
		AtlasMap map = MapTileTest.makeMap(tmp.getRoot(), "x");
		ScaleBar bar = new ScaleBar((MapView) AppContext.getApp().getMapControl());
		// The press lays out the bar: 240 pixels wide with 3D drawing, 200 without.
		bar.pointerPressed(600, 900);
		assertEquals(DisplayController2.use3D ? 240 : 200, bar.barWidth);
		// text is private and is read by reflection.
		Field text = ScaleBar.class.getDeclaredField("text");
		text.setAccessible(true);
		Coordinate equator = new Coordinate(0, 0, 0);
		MapDescriptor zoom3 = map.getDescriptor(0);
		// 200 of zoom 3's 2048 pixels along the equator are 3914 km, shown rounded down
		bar.updateMap(zoom3, 1f, equator);
		assertEquals("3000km", text.get(bar));
		// Descriptor 2 draws the same ground on fewer pixels, so the same bar spans a longer
		// distance.
		bar.updateMap(map.getDescriptor(2), 1f, equator);
		assertEquals("10000km", text.get(bar));
		// a map shown enlarged 4000 times
		bar.updateMap(zoom3, 4000f, equator);
		assertEquals("750m", text.get(bar));
	}

	/**
	 * On the map opened at zoom 3, its finest level, a tap on the bar's zoom-out half shows zoom 2;
	 * taps on its zoom-in half show zoom 3 again, then zoom 3 enlarged twice. The text follows.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theZoomInHalfShowsAFinerLevelThenEnlargesItAndTheTextFollows() throws Exception {
		MapTileTest.openOnScreen(tmp.getRoot());
		MapView view = (MapView) AppContext.getApp().getMapControl();
		MapLayer2D layer = (MapLayer2D) view.map;
		ScaleBar bar = view.zoomControl;
		// a frame places the bar
		view.paint(new CanvasGraphics(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)),
				view.getWidth(), view.getHeight()));
		Field text = ScaleBar.class.getDeclaredField("text");
		text.setAccessible(true);
		// As opened: zoom 3 at factor 1.
		assertEquals("500km", text.get(bar));
		// Two pixels inside the right end hits the zoom-out half; two pixels inside barX hits the
		// zoom-in half.
		view.isInside(bar.barX + bar.barWidth - 2, bar.barY + 2);
		// The level and the text both change after the tap, so both are polled together.
		MapMenuTest.waitFor(() -> layer.currentLayer.getZoom() == 2 && "1000km".equals(text.get(bar)));
		view.isInside(bar.barX + 2, bar.barY + 2);
		MapMenuTest.waitFor(() -> layer.currentLayer.getZoom() == 3 && "500km".equals(text.get(bar)));
		// Zoom 3 is the finest level, so this zoom-in enlarges by 2 instead of changing the level.
		view.isInside(bar.barX + 2, bar.barY + 2);
		MapMenuTest.waitFor(() -> layer.getZoomFactor() == 2 && "250km".equals(text.get(bar)));
		assertEquals(3, layer.currentLayer.getZoom());
	}
}
