/*
 * Contract for handlers attached to a widget listener at a numbered slot with layout options,
 * which can be invalidated.
 */
package shared.onyx.microedition.lcdui;

import app.ui.WidgetContract;
import app.util.LayoutOptions;

public interface InputHandler {
    void attachTo(WidgetContract listener, int slot, LayoutOptions layout);

    void invalidate();
}
