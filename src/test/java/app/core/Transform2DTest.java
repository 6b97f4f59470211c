package app.core;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class Transform2DTest {

	private static float[] map(Transform2D t, float... points) {
		t.transformPoints(points, 0, points, 0, points.length / 2);
		return points;
	}

	@Test
	public void rotatesTheMapAboutItsCentre() {
		Transform2D t = new Transform2D();
		t.rotateAbout((float) (Math.PI / 2), 10, 20);
		// +90° about (10, 20) takes (11, 20), one unit right of the centre, to (10, 21).
		assertArrayEquals(new float[] { 10, 20, 10, 21 }, map(t, 10, 20, 11, 20), 1e-4f);
		// The point lands at (9, 20), not (10, 19), so rotateAbout replaces the earlier rotation
		// rather than adding to it.
		t.rotateAbout((float) Math.PI, 10, 20);
		assertArrayEquals(new float[] { 10, 20, 9, 20 }, map(t, 10, 20, 11, 20), 1e-4f);
		t.rotateAbout((float) (Math.PI / 3), 10, 20);
		assertArrayEquals(new float[] { 10, 20, 10.5f, 20.866f }, map(t, 10, 20, 11, 20), 1e-3f);
		t.setScale(2, 3);
		// The rotation is gone, so setScale also replaces the whole transform.
		assertArrayEquals(new float[] { 2, 6 }, map(t, 1, 2), 0f);
		// overlapping ranges of one array: the points move up one place, shifted
		t.setTranslation(1, 1);
		float[] a = { 1, 2, 3, 4, 0, 0 };
		// The destination a[2..5] overlaps the source a[0..3]. The result shows each source point
		// is read before it is overwritten.
		t.transformPoints(a, 0, a, 2, 2);
		assertArrayEquals(new float[] { 1, 2, 2, 3, 4, 5 }, a, 0f);
	}
}
