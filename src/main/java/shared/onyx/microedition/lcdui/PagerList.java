package shared.onyx.microedition.lcdui;

/**
 * Item list that reports when it is shown or hidden.
 */
public class PagerList extends ItemWidget {
	public PagerList(String title, int style) {
		super(title, style);
	}

	/**
	 * Does nothing here; subclasses override it to react.
	 */
	public void onVisibilityChanged(VisibilityEvent event) {
	}

	@Override
	public void onShow() {
		super.onShow();
		// The base class is updated before the event is reported.
		onVisibilityChanged(VisibilityEvent.SHOWN);
	}

	@Override
	public void onHide() {
		super.onHide();
		onVisibilityChanged(VisibilityEvent.HIDDEN);
	}
}
