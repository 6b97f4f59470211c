/*
 * Base for choice controls that keep their options as children of one ViewGroup. Item-model
 * queries are answered by finding the CompoundButton or TextView inside each child. Subclasses
 * supply the option widget through createOptionView. addOption places that widget either in a row
 * beside a separate text view or on its own with its text, then adds a tooltip view if one is
 * given. Item indices are child indices, so a tooltip child also counts as an item.
 */
package app.ui.control;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import app.ui.BitmapImage;
import app.ui.ItemModel;
import app.ui.TitledPanel;

import javax.microedition.midlet.MIDlet;

import onyx.microedition.lcdui.RowBuilder;
import onyx.microedition.lcdui.ViewFactory;
import onyx.microedition.lcdui.ViewMatch;

public abstract class ChoiceControl extends TitledPanel<ViewGroup> implements ItemModel {
    protected boolean withLabel;
    /**
     * The most recently added option widget; isSelectable and setHighlighted act only on it.
     */
    private TextView label;

    ChoiceControl(String text, ViewGroup group) {
        this(text, group, false);
    }

    ChoiceControl(String text, ViewGroup layout, boolean actv) {
        super(text);
        setContentView(layout);
        withLabel = actv;
    }

    protected abstract TextView createOptionView();

    private CompoundButton asCheckable(View v) {
        return ViewFactory.findView(v, CompoundButton.class, ViewMatch.NOT_EXACT);
    }

    @Override
    public void clear() {
        getContentView().removeAllViews();
    }

    @Override
    public boolean isSelected(int i) {
        ViewGroup vg = getContentView();
        // An index at or past the child count gives false instead of throwing.
        if (i < vg.getChildCount()) {
            CompoundButton cb = asCheckable(vg.getChildAt(i));
            return cb != null && cb.isChecked();
        }
        return false;
    }

    @Override
    public void insertItem(int index, String value, BitmapImage img) {
        View v = getContentView().getChildAt(index);
        TextView lbl = ViewFactory.findView(v, TextView.class, ViewMatch.PREFER_EXACT);
        if (lbl != null) lbl.setText(value);
    }

    @Override
    public String getLabel(int index) {
        View v = getContentView().getChildAt(index);
        TextView lbl = ViewFactory.findView(v, TextView.class, ViewMatch.PREFER_EXACT);
        // Concatenating with an empty string turns the CharSequence into a String.
        return lbl != null ? "" + lbl.getText() : "";
    }

    @Override
    public int appendItem(String value, BitmapImage img) {
        return addOption(value, null, img);
    }

    @Override
    public boolean isSelectable() {
        if (label != null)
            return label.isEnabled();
        return false;
    }

    @Override
    public void setHighlighted(boolean enabled) {
        if (label != null)
            label.setEnabled(enabled);
    }

    public int addOption(String optionText, String toolTip, BitmapImage image) {
        TextView tv = createOptionView();
        tv.setTextColor(0xf0053868);
        label = tv;
        if (withLabel) {
            ViewGroup ll = getContentView();
            RowBuilder rb = new RowBuilder();
            rb.addItem(ViewFactory.createTextView(optionText), 99);
            rb.addItem(tv, 1);
            ll.addView(rb.getRow());
        } else {
            tv.setText(optionText);
            getContentView().addView(tv);
        }
        if (toolTip != null) {
            TextView lbl2 = new TextView(MIDlet.getContext());
            lbl2.setTextColor(0xf0053868);
            lbl2.setText(toolTip);
            getContentView().addView(lbl2);
        }
        // The result is the last child's index, which is the tooltip's when one is added. For
        // example, with two children already present, an option with a tooltip becomes child 2,
        // its tooltip child 3, and 3 is returned.
        return getContentView().getChildCount() - 1;
    }

    @Override
    public int getSelectedIndex() {
        ViewGroup vg = getContentView();
        for (int i = 0; i < vg.getChildCount(); i++) {
            CompoundButton cb = asCheckable(vg.getChildAt(i));
            // The first checked child wins, so a later checked checkbox is not reported; -1 means
            // none is checked.
            if (cb != null && cb.isChecked()) return i;
        }
        return -1;
    }

    @Override
    public int size() {
        return getContentView().getChildCount();
    }

    @Override
    public void setSelected(int idx, boolean value) {
        ViewGroup vg = getContentView();
        // An index at or past the child count is ignored.
        if (vg != null && vg.getChildCount() > idx) {
            CompoundButton cb = asCheckable(vg.getChildAt(idx));
            if (cb != null) cb.setChecked(value);
        }
    }
}
