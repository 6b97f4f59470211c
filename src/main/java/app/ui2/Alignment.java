/*
 * Named edge marker for MenuBar; linked starts as the marker itself and padding starts at zero.
 */
package app.ui2;

public class Alignment {

	int padding;
	private String name;
	Alignment linked;

	public Alignment(String name) {
		super();
		this.name = name;
		this.linked = this;
	}

	public String toString() {
		return "#Alignment: " + name;
	}
}
