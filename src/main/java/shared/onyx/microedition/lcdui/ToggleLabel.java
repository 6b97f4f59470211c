/*
 * ActionLabel that marks itself selected when constructed and keeps itself as its own
 * ToggleListener. The shorter constructors default the third argument to 99 and the second to 8.
 */
package shared.onyx.microedition.lcdui;

import app.ui.ActionLabel;

public class ToggleLabel extends ActionLabel {
    private ToggleListener listener = this;

    public ToggleLabel(String label, int light, int bk) {
        super(label, light, bk);
        if (this != null) {
            this.onSelected(true);
        }
    }

    public ToggleLabel(String label, int light) {
        this(label, light, 99);
    }

    public ToggleLabel(String label) {
        this(label, 8);
    }
}
