package fendelor.map.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.midlet.MidletTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.map4.MapGroups;
import app.map4.MapInfo;
import app.util.ObjectList;
import app.util.PropertyMap2;
import fendelor.apps.navBrowser.StartApp;
import fendelor.map.descriptor.AtlasMap;
import fendelor.map.descriptor.MapDescriptor2;

@RunWith(MidletTestRunner.class)
public class MapTreeBuilderTest {
	private static AtlasMap map(String name) {
		PropertyMap2 p = new PropertyMap2();
		// The name is lower-cased while the nickname keeps its case.
		p.putString("name", name.toLowerCase());
		p.putString("nickname", name);
		p.putString("minzoom", "8");
		p.putString("maxzoom", "10");
		p.putString("url", "https://tiles.example/@Z/@X/@Y.png");
		return new AtlasMap(new MapInfo().fromProperties(p));
	}

	/** The map menu: the add entry first, ungrouped maps, then the groups with their maps. */
	@Test
	public void theMapMenuListsUngroupedMapsThenGroups() {
		StartApp.start();
		AtlasMap alps = map("Alps"), jura = map("Jura");
		MapGroups groups = new MapGroups();
		groups.assign("Hiking", "Jura");
		// Jura is passed first, yet ungrouped Alps comes before the groups.
		ObjectList<MapEntry> tree = MapTreeBuilder.buildTree(groups, new MapDescriptor2[] { jura, alps });

		assertTrue(tree.get(0) instanceof AddMapsEntry);
		assertSame(alps, tree.get(1).card);
		assertEquals(1, tree.get(1).index);
		assertEquals("Hiking", tree.get(2).title);
		assertEquals(1, tree.get(2).children.size());
		assertSame(jura, tree.get(2).children.get(0).card);
		// A "Vektor" entry follows the groups although no map was assigned to it.
		assertEquals("Vektor", tree.get(3).title);
		// Exactly the add entry, Alps, Hiking and Vektor.
		assertEquals(4, tree.size());
	}
}
