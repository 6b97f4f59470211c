package onyx.microedition.lcdui;

/**
 * A widget that is sized with prepare() before it is shown.
 */
public interface Popup {
	/**
	 * Must run before show so the widget has its size.
	 */
	void prepare();

	void show();

	void hide();
}
