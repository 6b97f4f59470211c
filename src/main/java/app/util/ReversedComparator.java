/*
 * Wraps another ValueComparator and flips the sign of its result to reverse the ordering.
 */
package app.util;

public class ReversedComparator implements ValueComparator {

	// ##########################################################
	
	private ValueComparator inner;
	
	// ##########################################################
	
	public ReversedComparator(ValueComparator anInnerComparator) {
		inner = anInnerComparator;
	}
	
	// ##########################################################
	
	@Override
	public int compare(Object o1, Object o2) {
		// An inner result of 3 becomes -3, and 0 stays 0, so ties remain ties.
		return inner.compare(o1, o2) * (-1);
	}
	
	// ##########################################################

}
