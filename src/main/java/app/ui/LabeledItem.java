/*
 * An ActionDialog built with a title and a given visualisation mode.
 */
package app.ui;

import shared.onyx.microedition.lcdui.Visualisation;

public class LabeledItem extends ActionDialog {
    public LabeledItem(String title, Visualisation mode) {
        super(title);
        setVisualisationMode(mode);
    }
}
