package app.geo;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BoundingBoxTest {
	/** An empty box grown by points south and west of 0,0 spans exactly those points. */
	@Test
	public void anEmptyBoxGrowsToPointsSouthAndWest() {
		BoundingBox box = BoundingBox.createEmpty();
		box.expand(-70.5, -33.85);
		box.expand(-70.0, -33.0);
		assertEquals(-70.5, box.getWest(), 0);
		assertEquals(-33.85, box.getSouth(), 0);
		assertEquals(-70.0, box.getEast(), 0);
		assertEquals(-33.0, box.getNorth(), 0);
	}
}
