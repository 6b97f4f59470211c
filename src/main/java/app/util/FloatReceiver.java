/*
 * Callback contract for handing a single float value to an implementer.
 */
package app.util;

public interface FloatReceiver {

	public abstract void setFloatValue(float aValue);

}
