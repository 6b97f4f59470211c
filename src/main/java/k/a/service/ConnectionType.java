/*
 * A fixed set of three connection types, each labelled from StringTable. The private constructor
 * keeps these the only instances, values lists them in declaration order, and toString returns the
 * label.
 */
package k.a.service;

import shared.onyx.lang.StringTable;

public class ConnectionType {

	public static final ConnectionType primary = new ConnectionType(StringTable.hiking);
	public static final ConnectionType secondary = new ConnectionType(StringTable.wheel);
	public static final ConnectionType tertiary = new ConnectionType(StringTable.auto);
	public static final ConnectionType[] values = new ConnectionType[] { primary, secondary, tertiary };

	private String label;

	private ConnectionType(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}

	public String toString() {
		return getLabel();
	}
}
