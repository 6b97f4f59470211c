package onyx.microedition.lcdui;

/**
 * How ViewFactory.findView matches the class: PREFER_EXACT takes a view of exactly that class
 * first and a subclass only when there is none; NOT_EXACT takes the first instance.
 */
public enum ViewMatch {
	PREFER_EXACT, NOT_EXACT
}
