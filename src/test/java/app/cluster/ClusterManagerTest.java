package app.cluster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.db.SqliteDatabaseFactory;
import app.geo.BoundingBox;
import app.geo.Coordinate;
import app.poi.Poi;
import app.poi.PoiBase;
import app.poi.PoiCluster;
import app.util.ObjectList;

@RunWith(RobolectricTestRunner.class)
public class ClusterManagerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static List<String> names(ObjectList<PoiBase> pois) {
		List<String> names = new ArrayList<>();
		for (PoiBase p : pois) {
			names.add((p instanceof PoiCluster ? "cluster:" + p.getPriority() + "/" + ((PoiCluster) p).getChildIds().size() : p.getName()));
		}
		Collections.sort(names);
		return names;
	}

	/** Two POIs 130 m apart are shown one by one at the finest level and as one cluster of two
	 * from the first coarser level on; a far POI stays alone. */
	@Test
	public void nearbyPoisClusterAtCoarseLevelsAndSplitAtFine() throws Exception {
		String path = new File(tmp.getRoot(), "sights.db").getAbsolutePath();
		ClusterManager manager = new ClusterManager(SqliteDatabaseFactory.instance.openDatabase(path, true));
		manager.setClusteringEnabled(true);
		manager.save(new Poi("Chapel", 4, new Coordinate(47.100, 11.100, 0f)));
		manager.save(new Poi("Fountain", 4, new Coordinate(47.101, 11.101, 0f)));
		manager.save(new Poi("Tower", 4, new Coordinate(47.150, 11.160, 0f)));

		BoundingBox box = BoundingBox.fromLatLon(47.0, 47.2, 11.0, 11.2);
		assertEquals("[Chapel, Fountain, Tower]", names(manager.getVisible(0, box, null)).toString());
		assertEquals("[Tower, cluster:2/2]", names(manager.getVisible(1, box, null)).toString());
		manager.close();
	}

	/** A cluster of POIs of two categories has none (0). */
	@Test
	public void aClusterOfTwoCategoriesHasNone() {
		PoiCluster cluster = new PoiCluster();
		cluster.addPoi(new Poi("Chapel", 4, new Coordinate(47.100, 11.100, 0f)));
		cluster.addPoi(new Poi("Camera", 3, new Coordinate(47.101, 11.101, 0f)));
		assertEquals(0, cluster.getCategoryId());
	}
}
