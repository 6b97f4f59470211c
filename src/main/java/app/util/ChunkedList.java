package app.util;

/**
 * A point list with the index spans of it that matter; no spans means one span over all points.
 */
public class ChunkedList<T> {
	public final ObjectList<T> points;
	public final ObjectList<IntSpan> spans;

	public ChunkedList(ObjectList<T> points, ObjectList<IntSpan> spans, boolean copy) {
		this.points = copy ? new ObjectList<T>(points) : points;
		if (spans == null) {
			spans = new ObjectList<IntSpan>();
			// The end is inclusive: 5 points give 0..4, and no points give 0..-1.
			spans.add(new IntSpan(0, points.size() - 1));
		}
		this.spans = spans;
	}
}
