/*
 * Wraps a choice control chosen by type code: 4 gives a spinner, 2 a checkbox and 1 a radio group,
 * and any other code hands ControlWrapper a null model. The array constructor then appends each
 * string with the image at the same index.
 */
package app.ui;

import app.ui.control.CheckBoxControl;
import app.ui.control.ControlWrapper;
import app.ui.control.RadioGroupControl;
import app.ui.control.SpinnerControl;

public class ChoiceItem extends ControlWrapper {
    public ChoiceItem(String style, int itype) {
        this(style, itype, true, false);
    }


    private static ItemModel createModel(int type, String title, boolean b) {
        switch (type) {
        	default: return null;
			case 4: return new SpinnerControl(title);
			case 2: return new CheckBoxControl(title, b);
			case 1: return new RadioGroupControl(title);
        }
    }

    public ChoiceItem(String title, int itype, String[] strings, BitmapImage[] images) {
        this(title, itype, strings, images, true);
    }

    public ChoiceItem(String title, int itype, boolean visible, boolean executed) {
        super(createModel(itype, title, executed));
    }

    ChoiceItem(String style, int itype, String[] items, BitmapImage[] images, boolean selectMode) {
        this(style, itype, selectMode, false);
        // images may be null; otherwise it needs at least as many entries as items.
        for (int i = 0; i < items.length; i++) {
            if (images == null) {
                appendItem(items[i], null);
            } else {
                appendItem(items[i], images[i]);
            }
        }
    }
}
