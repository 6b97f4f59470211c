/*
 * Receives the new boolean state each time something is toggled.
 */
package shared.onyx.microedition.lcdui;

public interface SwitchListener {
    void onToggled(boolean state);
}
