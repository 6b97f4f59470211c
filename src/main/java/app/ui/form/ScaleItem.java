/*
 * A form row that shows an integer formatted by its ScaleRange. When activated, it opens a
 * ScaleEditor whose overridden setValue writes the chosen number back into this item.
 */
package app.ui.form;

import app.ui.ItemCommandListener;
import app.util.Logger2;

import shared.onyx.microedition.lcdui.ActionWidget;

public class ScaleItem extends ActionWidget implements ItemCommandListener {
    private int currentValue;
    private ScaleRange scale;

    public ScaleItem(String label, ScaleRange scale, int setValue) {
        super(label, "");
        this.scale = scale;
        setValue(setValue);
        applyDefaultStyle();
    }

    @Override
    protected void onAction() {
        // The anonymous subclass supplies the setValue hook ScaleEditor needs; without it,
        // confirming would throw.
        new ScaleEditor(this.getTitle(), this.scale, this.getValue()) {
            @Override
            public void setValue(int value) {
                ScaleItem.this.setValue(value);
            }
        }.applyStyle(null);
    }

    public int getValue() {
        return this.currentValue;
    }

    public void setValue(int value) {
        this.currentValue = value;
        this.setContentText(this.scale.formatValue(value));
        // Redraws the view so the new text appears.
        this.getView().invalidate();
    }

    public void setValueText(String value) {
        // Text that does not parse as an integer is logged and leaves the current value unchanged.
        try {
            this.setValue(Integer.valueOf(value));
        } catch (Exception e) {
            Logger2.logErrorDetail("Set value failed '" + value + "' " + e.getMessage(), e);
        }

    }
}
