/*
 * Reports a change unless the list has no set items and the stored value equals the given number.
 */
package app.login;

public class ValueTracker {
	private String value;

	public boolean isChanged(DataList list, String mobileNumber) {
		return !(list.allClear() && value != null && mobileNumber != null && value.equals(mobileNumber));
	}

	public void setValue(String value) {
		this.value = value;
	}

}
