/*
 * Groups four image slots under one name and picks one of them from two flags.
 */
package app.core;

public class LayerSet {
	public String name;
	public ImageSlot plainLayer = new ImageSlot();
	public ImageSlot firstLayer = new ImageSlot();
	public ImageSlot secondLayer = new ImageSlot();
	public ImageSlot bothLayer = new ImageSlot();
	public LayerSet(String name) {
		this.name = name;
	}
	/**
	 * Both flags together win over either one alone: (true, false) gives firstLayer and (false,
	 * false) gives plainLayer.
	 */
	public ImageSlot select(boolean first, boolean second) {
		if (first && second) {
			return bothLayer;
		} else if (first) {
			return firstLayer;
		} else if (second) {
			return secondLayer;
		}
		return plainLayer;
	}

}
