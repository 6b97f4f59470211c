/*
 * Holds two strings and answers lookups by data id: ids 105 and 106 return the primary string, 115
 * the secondary, and other ids return null.
 */
package e.c.b;

/**
 * A contact with a primary value (types 105 and 106) and a secondary value (type 115).
 */
public class Contact {
	String primary;
	String secondary;
	
	public Contact(String prim, String second) {
		primary = prim;
		secondary = second;
	}
	
	public String getValue(int dataId, int index) {
		switch (dataId) {
			case 105:
			case 106:
				return primary;
			case 115:
				return secondary;
			default:
				return null;
		}
	}
	
	public String[] getValues(int dataId, int index) {
		switch (dataId) {
			case 105:
			case 106:
				return new String[] { primary };
			case 115:
				return new String[] { secondary };
			default:
				return null;
		}
	}
	
	/**
	 * Returns 1 for exactly the ids the two getters answer from a field, and 0 for all others.
	 */
	public int supportsType(int dataId) {
		switch (dataId) {
		case 106:
		case 105:
		case 115:
			return 1;
		default:
			return 0;
		}
	}
}
