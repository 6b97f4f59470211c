/*
 * A choice control whose options are checkboxes with a custom button drawable, stacked vertically.
 * Every change of a checked state is reported through onClick2. The constructor flag both picks
 * the layout and becomes ChoiceControl's withLabel, so it also decides whether each checkbox sits
 * beside a separate text view.
 */
package app.ui.control;

import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.ui.CheckboxDrawable;

import javax.microedition.midlet.MIDlet;

public class CheckBoxControl extends ChoiceControl {

    public CheckBoxControl(String text, boolean actv) {
        // The layout comes from a static helper because no instance code can run before the super
        // call.
        super(text, createLayout(actv), actv);
    }

    /**
     * With a title, a vertical LinearLayout stacks the option rows; without one, a vertical LinearLayout
     * stacks bare checkboxes. Both fill the width and add a 4-unit top padding.
     */
    private static ViewGroup createLayout(boolean hasTitle) {
        if (hasTitle) {
            LinearLayout ll = new LinearLayout(MIDlet.getContext());
            ll.setOrientation(LinearLayout.VERTICAL);
            ll.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            ll.setPadding(0, MIDlet.scaleInt(4), 0, 0);
            return ll;
        } else {
            LinearLayout l2 = new LinearLayout(MIDlet.getContext());
            l2.setOrientation(LinearLayout.VERTICAL);
            l2.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            l2.setPadding(0, MIDlet.scaleInt(4), 0, 0);
            return l2;
        }
    }

    @Override
    protected TextView createOptionView() {
        CheckBox cbx = new CheckBox(MIDlet.getContext());
        cbx.setButtonDrawable(CheckboxDrawable.createCheckboxDrawable());
        // Fires whenever the checked state changes, including changes made through setSelected,
        // not only on taps.
        cbx.setOnCheckedChangeListener((CompoundButton buttonView, boolean isChecked) -> onClick2());
        return cbx;
    }
}
