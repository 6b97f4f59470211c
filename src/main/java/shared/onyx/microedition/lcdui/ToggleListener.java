/*
 * Callbacks that report enabled and selected state changes as booleans.
 */
package shared.onyx.microedition.lcdui;

public interface ToggleListener {
    void onEnabled(boolean state);

    void onSelected(boolean state);
}
