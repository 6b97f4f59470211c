package app.map4;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;

import javax.microedition.midlet.MidletTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import fendelor.apps.common.AppContext;
import fendelor.map.descriptor.AtlasMap;
import fendelor.map.descriptor.MapDescriptor2;

@RunWith(MidletTestRunner.class)
public class NetMapDescriptorsTest {

	@Test
	public void theOnlineMapsFolderListsEachMapInfoAsAMap() throws Exception {
		MapTileTest.start();
		File dir = new File(AppContext.getApp().resolveName("net/512x512/maps").replaceFirst("^file:/+", "/"));
		dir.mkdirs();
		File info = new File(dir, "topo.info");
		try (FileWriter w = new FileWriter(info)) {
			w.write("name=Topo\nnickname=Topo Map\nminzoom=5\nmaxzoom=7\nurl=http://localhost/@Z/@X/@Y.png\n");
		}
		try {
			MapDescriptor2[] maps = NetMapDescriptors.getInstance().findMaps();
			assertEquals(1, maps.length);
			AtlasMap map = (AtlasMap) maps[0];
			assertEquals("Topo Map", map.info().getDisplayName());
			// one layer per zoom level, from the highest down
			assertEquals(3, map.getEntryCount());
			assertEquals(7, map.getDescriptor(0).getZoom());
			assertEquals(5, map.getDescriptor(2).getZoom());
		} finally {
			info.delete();
		}
	}
}
