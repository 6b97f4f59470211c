/*
 * Wraps a single string value that is set once in the constructor.
 */
package k.a.service;

public class ServiceId {

	private String value;

	public ServiceId(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

}
