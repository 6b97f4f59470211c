/*
 * Named display modes plus flag variants: withFlags makes a child pointing at the root mode, and
 * two modes match when they share a root.
 */
package shared.onyx.microedition.lcdui;

import app.util.LayoutOptions;

public class Visualisation {
	protected Visualisation parent;
	private String label;
	public static final Visualisation EMPTY = null;

	public boolean sameRootAs(Visualisation other) {
		if (other == null) {
			return false;
		}
		return getRoot() == other.getRoot();
	}

	private Visualisation getRoot() {
		// Only one level is followed, which is enough because withFlags always links to the root:
		// A.withFlags(3).withFlags(5) still has parent A.
		return parent != null ? parent : this;
	}

	protected int flags;

	public static class OverlayVisualisation extends Visualisation {
		private LayoutOptions overlay = new LayoutOptions(
				LayoutOptions.AnchorMode.ShiftFromTop);

		public OverlayVisualisation() {
			super("TransparentOverlay");
		}

		public LayoutOptions getOverlay() {
			return overlay;
		}
	}

	public Visualisation withFlags(int flags) {
		if (flags == 0) {
			return this;
		} else {
			// The result is a plain Visualisation even when this is an overlay or widget mode, so
			// subclass data is not carried over.
			Visualisation item = new Visualisation(null);
			item.parent = getRoot();
			item.flags = flags;
			return item;
		}
	}

	public static final OverlayVisualisation TRANSPARENT_OVERLAY = new OverlayVisualisation();
	public static final WidgetVisualisation DISPLAY_AS_WIDGET = new WidgetVisualisation();

	@Override
	public String toString() {
		if (parent != null) {
			return parent.toString() + "#Flags: " + flags;
		}
		return "#visualisation: "+label;
	}

	private Visualisation(String label) {
		this.label = label;
	}

	
	public static class WidgetVisualisation extends Visualisation {
		public WidgetVisualisation() {
			super("DisplayAsWidget");
		}
		public int getFlags() {
			return flags;
		}
	}

}
