package app.map4;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import javax.microedition.midlet.MidletTestRunner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;

import app.geo.Coordinate;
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
		bar.pointerPressed(600, 900);
		assertEquals(DisplayController2.use3D ? 240 : 200, bar.barWidth);
		Field text = ScaleBar.class.getDeclaredField("text");
		text.setAccessible(true);
		Coordinate equator = new Coordinate(0, 0, 0);
		MapDescriptor zoom3 = map.getDescriptor(0);
		// 200 of zoom 3's 2048 pixels along the equator are 3914 km, shown rounded down
		bar.updateMap(zoom3, 1f, equator);
		assertEquals("3000km", text.get(bar));
		bar.updateMap(map.getDescriptor(2), 1f, equator);
		assertEquals("10000km", text.get(bar));
		// a map shown enlarged 4000 times
		bar.updateMap(zoom3, 4000f, equator);
		assertEquals("750m", text.get(bar));
	}
}
