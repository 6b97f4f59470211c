/*
 * Dialog for picking one number. It shows a text field on Android Lollipop or later and a number
 * picker elsewhere. Either action dismisses the dialog, but only the ok action passes the number
 * read from the field to setValue. Creators must override setValue.
 */
package app.ui.form;

import app.ui.ActionLabel;
import app.ui.ActionListener;
import app.ui.LabeledItem;
import app.ui.NumberPickerWidget;
import app.ui.TextInputItem;
import app.ui.WidgetContract;

import device.info.DeviceInfo;

import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.Visualisation;

class ScaleEditor extends LabeledItem implements ActionListener {
    private TextInputItem textField;
    private NumberPickerWidget sliderField;
    private ActionLabel hintField;
    private ActionLabel valueField;

    public ScaleEditor(String title, ScaleRange range, int currentValue) {
        super(title, Visualisation.EMPTY);
        this.valueField = new ActionLabel(StringTable.ok, 4, 1);
        this.hintField = new ActionLabel(StringTable.back, 2, 2);
        this.addCommand(this.hintField);
        this.addCommand(this.valueField);
        this.setCommandListener(this);
        // The text field starts with the current value as text; the picker is set through
        // setIndex2 with the same number.
        if (DeviceInfo.instance.isAndroidLollipopOrLater()) {
            this.textField = new TextInputItem((String)null, currentValue + "", 99, 4098);
            this.addItem(this.textField);
        } else {
            this.sliderField = new NumberPickerWidget((String)null, range);
            this.sliderField.setIndex2(currentValue);
            this.addItem(this.sliderField);
        }

    }

    private int readValue() {
        // Parses the text with Integer.valueOf, which throws NumberFormatException for empty or
        // non-numeric input.
        return this.sliderField != null ? this.sliderField.getIndex() : Integer.valueOf(this.textField.getEditText());
    }

    @Override
    public void onItemAction(ActionLabel actionChosen, WidgetContract _widget) {
        // valueField is the command labelled ok; the back command skips the update and only
        // dismisses.
        if (actionChosen == this.valueField) {
            this.setValue(this.readValue());
        }

        this.dismiss();
    }

    // Meant to be overridden by the creator to receive the chosen value.
    public void setValue(int newValue) {
        // Throws NullPointerException unless a subclass overrides it, as ScaleItem's editor does.
        throw null;
    }
}
