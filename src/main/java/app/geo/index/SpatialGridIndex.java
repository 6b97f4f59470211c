/*
 * Buckets points of interest into a square grid of cells keyed by indexes computed from latitude
 * and longitude, so nearby searches scan only the cells a query box overlaps. Inserting finds a
 * point's cell with cellOf and appends the point to that cell's list. findNearbyFiltered turns a
 * coordinate and distance into a CellIterator over the covering cells and keeps the closest
 * candidate by Manhattan distance. Emptied cell lists are pooled in freeLists: clear returns them,
 * and takeFreeList hands them out again to insert and all.
 */
package app.geo.index;

import java.util.HashMap;

import app.util.ObjectList;
import app.geo.GeoMath;
import app.geo.Coordinate;
import app.poi.Poi;
import app.poi.PoiBase;

public class SpatialGridIndex {

	/**
	 * Edge length of a cell, in the same units as the coordinates; cellOf divides both latitude
	 * and longitude by it.
	 */
	double cellSize;

	HashMap<GridCell, ObjectList<Poi>> cells;

	/**
	 * Pool of emptied cell lists, filled by clear so that later inserts reuse them instead of
	 * allocating new ones.
	 */
	ObjectList<ObjectList<Poi>> freeLists = new ObjectList<ObjectList<Poi>>();

	/**
	 * Latitude picks col and longitude picks row, each by flooring the normalized value divided by
	 * cellSize; for example, latitude 47.3 with cellSize 0.5 gives col floor(94.6) = 94.
	 * Normalized values below zero are clamped into index 0.
	 */
	private GridCell cellOf(double latitude, double longitude) {
		GridCell ret = new GridCell();
		double lat = GeoMath.normalizeLatitude(latitude);
		double lon = GeoMath.normalizeLongitude(longitude);
		ret.col = (int) Math.floor(lat / this.cellSize);
		ret.row = (int) Math.floor(lon / this.cellSize);
		if (ret.col < 0)
			ret.col = 0;
		if (ret.row < 0)
			ret.row = 0;
		return ret;
	}

	/**
	 * Covers the square from distance below to distance above the coordinate on both axes, with
	 * distance in coordinate degrees. The returned iterator has not been advanced yet, so advance
	 * must be called before the cursor is read.
	 */
	private CellIterator cellRange(Coordinate c, double distance) {
		CellIterator ret = new CellIterator();
		if (c != null) {
			double lat1 = GeoMath.normalizeLatitude(c.getLatitude() - distance);
			double lat2 = GeoMath.normalizeLatitude(c.getLatitude() + distance);
			double lon1 = GeoMath.normalizeLongitude(c.getLongitude() - distance);
			double lon2 = GeoMath.normalizeLongitude(c.getLongitude() + distance);

			ret.origin = cellOf(lat1, lon1);
			// Span counts the cells from the origin cell to the end cell, both included.
			GridCell end = cellOf(lat2, lon2);
			ret.rowSpan = end.row - ret.origin.row + 1;
			ret.colSpan = end.col - ret.origin.col + 1;
		}
		return ret;
	}

	SpatialGridIndex(double cellSize) {
		this(cellSize, null);
	}

	SpatialGridIndex(double cellSize, ObjectList<Poi> pois) {
		this.cellSize = cellSize;
		this.cells = new HashMap<GridCell, ObjectList<Poi>>();
		if (pois != null) {
			for (Poi p : pois)
				insert(p);
		}
	}

	/**
	 * Sums the absolute latitude and longitude differences in degrees rather than measuring along
	 * the earth, so (0,0) to (1,1) scores 2.
	 */
	public static double manhattanDistance(Coordinate c1, Coordinate c2) {
		return Math.abs(c1.getLatitude() - c2.getLatitude()) + Math.abs(c1.getLongitude() - c2.getLongitude());
	}

	/**
	 * The point's location must not change while the point is indexed, because remove recomputes
	 * the cell from the current location.
	 */
	public void insert(Poi p) {
		GridCell cell = cellOf(p.getLocation().getPoint().getLatitude(), p.getLocation().getPoint().getLongitude());
		ObjectList<Poi> list = cells.get(cell);
		if (list == null) {
			list = takeFreeList();
			cells.put(cell, list);
		}
		list.appendItem(p);
	}

	/**
	 * Copies every indexed point into one list taken from the pool; the map never holds that list,
	 * so clear does not recycle it.
	 */
	public ObjectList<Poi> all() {
		ObjectList<Poi> allPois = takeFreeList();
		for (ObjectList<Poi> list : this.cells.values()) {
			for (Poi p : list) {
				allPois.appendItem(p);
			}
		}
		return allPois;
	}

	PoiBase findNearby(Poi p, double distance) {
		return findNearbyFiltered(p, distance, false);
	}

	/**
	 * Keeps the candidate with the smallest Manhattan distance that is also within distance;
	 * because the comparison is strict, the first candidate met wins a tie. The query point itself
	 * is skipped by reference. With importantOnly set, only candidates with the same category id
	 * count. Returns null when p is null or nothing qualifies.
	 */
	Poi findNearbyFiltered(Poi p, double distance, boolean importantOnly) {
		Poi nearest = null;
		if (p != null) {
			Coordinate c = p.getLocation().getPoint();
			CellIterator cursor = cellRange(c, distance);
			double shortestDistance = Double.MAX_VALUE;
			while (cursor.advance()) {
				ObjectList<Poi> list = cells.get(cursor.getCursor());
				if (list != null) {
					for (Poi candidate : list) {
						if ((p != candidate) && (!importantOnly || (p.getCategoryId() == candidate.getCategoryId()))) {
							double d = manhattanDistance(c, candidate.getLocation().getPoint());
							if (d < shortestDistance && d <= distance) {
								shortestDistance = d;
								nearest = candidate;
							}
						}
					}
				}
			}
		}
		return nearest;
	}

	/**
	 * Linear counterpart of findNearbyFiltered that scans any iterable without the grid; it skips
	 * the query point by equal UUID, so a different object for the same point is also excluded.
	 */
	public static Poi nearestIn(Poi p, Iterable<Poi> list, double distance, boolean importantOnly) {
		Double shortestDistance = Double.valueOf(Double.MAX_VALUE);
		Poi nearest = null;
		if (p != null && list != null) {
			for (Poi candidate : list) {
				if (!p.getUuid().equals(candidate.getUuid())) {
					if (!importantOnly || (p.getCategoryId() == candidate.getCategoryId())) {
						double d = manhattanDistance(p.getLocation().getPoint(), candidate.getLocation().getPoint());
						if (d < shortestDistance && d <= distance) {
							shortestDistance = d;
							nearest = candidate;
						}
					}
				}
			}
		}
		return nearest;
	}

	/**
	 * Takes from the front of the pool when the pool is non-empty and allocates otherwise.
	 */
	private ObjectList<Poi> takeFreeList() {
		ObjectList<Poi> ret;
		if (freeLists.size() > 0) {
			ret = freeLists.elementAt(0);
			freeLists.removeItemAt(0);
		} else
			ret = new ObjectList<Poi>();
		return ret;
	}

	/**
	 * Empties each cell list and moves it to the pool before the map entries are dropped.
	 */
	public void clear() {
		for (ObjectList<Poi> l : cells.values()) {
			if (l != null) {
				l.clearItems();
				freeLists.appendItem(l);
			}
		}
		cells.clear();
	}

	/**
	 * Finds the cell from the current location, so p must still be where it was when inserted; a
	 * list left empty stays mapped to its cell.
	 */
	public void remove(Poi p) {
		GridCell cell = cellOf(p.getLocation().getPoint().getLatitude(), p.getLocation().getPoint().getLongitude());
		ObjectList<Poi> list = cells.get(cell);
		if (list != null) {
			list.removeItem(p);
		}
	}

	/**
	 * Only later cellOf calls use the new size; entries already stored keep the cells computed
	 * with the old size.
	 */
	public void setCellSize(double cellSize) {
		this.cellSize = cellSize;
	}

	/**
	 * Value key for the cell map; equality depends only on col and row, so a freshly built
	 * instance finds an existing entry.
	 */
	private static class GridCell {

		public int col, row;

		public GridCell() {
		}

		@Override
		public boolean equals(Object o) {
			return this.col == ((GridCell) o).col && this.row == ((GridCell) o).row;
		}

		@Override
		public int hashCode() {
			// XOR gives equal cells equal hashes, but distinct cells can share a hash; for
			// example, (1,2) and (2,1) both give 3.
			return this.col ^ this.row;
		}

		public GridCell(int col, int row) {
			this.col = col;
			this.row = row;
		}

	}

	private class CellIterator {

		public GridCell origin;
		public int rowSpan, colSpan; // grid width, height
		private GridCell cursor;
		/**
		 * -1 marks an iterator that has not been advanced; the first advance then places the
		 * cursor on origin.
		 */
		private int rowsLeft = -1;
		private int colsLeft = -1;

		public GridCell getCursor() {
			return this.cursor;
		}

		// Moves the cursor along a row first, then on to the next column; false once all cells are visited.
		public boolean advance() {
			boolean ret;
			if (this.rowsLeft == -1) {
				this.rowsLeft = this.rowSpan;
				this.colsLeft = this.colSpan;
				this.cursor = new GridCell(origin.col, origin.row);
				ret = true;
			} else {
				// With rowSpan 2 and colSpan 2, the calls yield (c,r), (c,r+1), (c+1,r) and
				// (c+1,r+1), and then false. When rowsLeft counts down to 0, the row wraps back
				// and col steps on; when colsLeft reaches 0, the walk ends.
				rowsLeft--;
				if (rowsLeft > 0) {
					cursor.row++;
					ret = true;

				} else {
					rowsLeft = rowSpan;
					colsLeft--;
					cursor.row = origin.row;
					cursor.col++;
					ret = colsLeft > 0;

				}
			}
			return ret;
		}
	}

}
