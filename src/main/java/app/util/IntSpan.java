package app.util;

/**
 * A span of integer positions that can be extended by nearby positions and
 * merged with nearby spans.
 */
public final class IntSpan {
	public int start;
	public int end;

	public IntSpan(int point) {
		start = point;
		end = point;
	}

	public IntSpan(int start2, int end2) {
		start = start2;
		end = end2;
	}

	/*
	 * return true if they have been coalesced
	 */
	public static boolean mergeInto(IntSpan range1, IntSpan range2, IntSpan toFill) {
		int start2 = range2.start;
		// Spans up to 20 apart are joined; range1 is assumed to start no later than range2.
		if (start2 <= range1.end + 20) {
			int min = Math.min(range1.start, start2);
			int max = Math.max(range1.end, range2.end);
			toFill.start = min;
			toFill.end = max;
			return true;
		}
		return false;
	}

	
	/**
	 * Coalesces all ranges that are connected.
	 */
	public static ObjectList<IntSpan> mergeAll(ObjectList<IntSpan> ranges) {
		if (ranges.size() == 0) {
			return ranges;
		}

		// Sorting by start is required so each span only has to be compared with the current
		// merged one.
		ranges.sort(new ValueComparator() {
			@Override
			public int compare(Object obj1, Object obj2) {
				IntSpan a = (IntSpan) obj1;
				IntSpan b = (IntSpan) obj2;
				return a.start - b.start;
			}
		});

		int size = ranges.size();
		IntSpan ra = ranges.elementAt(0);

		for (int i = 1; i < size; i++) {
			IntSpan rb = ranges.elementAt(i);
			// ra grows in place; merged entries are nulled and then removed by compact.
			if (mergeInto(ra, rb, ra)) {
				ranges.setElementAt(null, i);
			} else {
				ra = rb;
			}
		}

		ranges.compact();

		
		return ranges;
	}

	/**
	 * Return true if the position is new and has extended the range.
	 */
	public boolean extend(int position) {
		// A position grows the span by at most 20 on either side; positions inside or farther away
		// are refused.
		if(position > this.end && position <= end + 20) {
			end = position;
			return true;
		}
		
		if(position < this.start && position >= start - 20) {
			start = position;
			return true;
		}
		
		return false;
	}
	
	
	@Override
	public String toString() {
		return "Range(" + start + "-" + end + ") diff "+(end - start);
	}

}
