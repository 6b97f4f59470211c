package shared.onyx.microedition.lcdui;

/**
 * Passed to PagerList.onVisibilityChanged after its onShow or onHide.
 */
public enum VisibilityEvent {
	SHOWN, HIDDEN
}
