/*
 * Keeps GpsConnector entries in insertion order for index lookup and lists their URLs.
 */
package app.gps;

import java.util.Vector;

public class GpsMonikerList {
	private Vector items = new Vector();

	public void add(GpsConnector connector) {
		items.addElement(connector);
	}

	public GpsConnector get(int i) {
		return (GpsConnector) items.elementAt(i);
	}

	public String[] getNames() {
		String[] r = new String[size()];
		// A null entry leaves a null name, so each name stays at its connector's index.
		for (int i = 0; i < size(); i++)
			if (get(i) != null)
				r[i] = get(i).getUrl();

		return r;
	}

	public int size() {
		return items.size();
	}
}
