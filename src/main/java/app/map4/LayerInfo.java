/*
 * Holds a map layer's type and name together with its view descriptor and style map. setView makes
 * the style the descriptor's owner only when both are non-null, so setStyle must come first to
 * have any effect there. copy is shallow: the copy shares the same view and style objects as the
 * original.
 */
package app.map4;

import fendelor.map.descriptor.MapDescriptor;
import fendelor.map.descriptor.MultiMap;

public class LayerInfo {
	public String type;
	public String name;

	private MapDescriptor view;

	private MultiMap style;

	public LayerInfo(MultiMap style, String type, String name) {
		this.style = style;
		this.type = type;
		this.name = name;
	}

	private LayerInfo() {

	}

	private void copyFrom(LayerInfo originalItem) {
		this.type = originalItem.type;
		this.name = originalItem.name;
		this.view = originalItem.view;
		this.style = originalItem.style;
	}

	public LayerInfo copy() {
		LayerInfo item = new LayerInfo();
		item.copyFrom(this);
		return item;
	}

	public MapDescriptor getView() {
		return this.view;
	}

	public void setStyle(MultiMap multiStyle) {
		this.style = multiStyle;
	}

	public void setView(MapDescriptor descriptor) {
		this.view = descriptor;

		if (descriptor != null && style != null) {
			descriptor.setOwner(style);
		}
	}

	@Override
	public String toString() {
		return "type=" + this.type + ";name=" + this.name;
	}
}
