package fendelor.apps.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import app.geo.Coordinate;
import app.map4.MapMarker;
import app.map4.MapView2.Kind;

public class ApplicationStateTest {

	@Test
	public void remembersTheLastMapOfEachKind() {
		ApplicationState s = new ApplicationState();
		// Without a map id nothing is remembered.
		s.setLastMap(Kind.MAP_TYPE_2D, null, null);
		assertNull(s.mLastOpenedMap);
		MapMarker m = new MapMarker();
		m.target = new Coordinate(47.5, 11.25, 0f);
		m.distance = 4.0;
		s.setLastMap(Kind.MAP_TYPE_2D, "alps.map", m);
		ApplicationState.MapState alps = s.getLastOpenedMapByType(Kind.MAP_TYPE_2D);
		assertEquals("alps.map", alps.mMapId);
		assertEquals(47.5, alps.getMapLayerState().target.getLatitude(), 1e-9);
		// the same map opened again without a marker keeps its view
		s.setLastMap(Kind.MAP_TYPE_2D, "alps.map", null);
		assertSame(alps, s.mLastOpenedMap);
		// 3D without an id opens the last map at the last point, in the 2D slot
		s.setLastMap(Kind.MAP_TYPE_3D, null, null);
		ApplicationState.MapState in3d = s.getLastOpenedMapByType(Kind.MAP_TYPE_2D);
		assertEquals(Kind.MAP_TYPE_3D, in3d.mMapType);
		assertEquals("alps.map", in3d.mMapId);
		// The location comes from the last marker's target, 47.5 / 11.25.
		assertEquals(11.25, in3d.mLocation.mLongitude, 1e-9);
		// reset forgets the session but not the maps by kind
		s.reset();
		assertNull(s.mLastOpenedMap);
		// The lookup for 3D finds the same state that was stored in the 2D slot.
		assertSame(in3d, s.getLastOpenedMapByType(Kind.MAP_TYPE_3D));
	}
}
