package app.map4;

/**
 * Blink state of the position marker: a blink is requested by setting blinkRequested, and the
 * location provider then flips blinkOn.
 */
public class MapStatus {
	/**
	 * Plain static fields with no locking, shared by every view.
	 */
	public static boolean blinkRequested;
	public static boolean blinkOn;
}
