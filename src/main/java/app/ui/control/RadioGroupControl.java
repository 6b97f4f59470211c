/*
 * A choice control whose options are radio buttons held directly in an Android RadioGroup, so
 * checking one unchecks the others. It passes no label flag, so each button carries its own option
 * text.
 */
package app.ui.control;

import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.R;

import javax.microedition.midlet.MIDlet;

public class RadioGroupControl extends ChoiceControl {

    public RadioGroupControl(String text) {
        super(text, createRadioGroup());
        ((RadioGroup) getContentView()).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Also fires when a button is checked from code, such as through setSelected.
                onClick2();
            }
        });
    }

    private static ViewGroup createRadioGroup() {
        RadioGroup rg = new RadioGroup(MIDlet.getContext());
        rg.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return rg;
    }

    @Override
    protected TextView createOptionView() {
        RadioButton rb = new RadioButton(MIDlet.getContext());
        rb.setButtonDrawable(R.drawable.custom_radio);
        rb.setLayoutParams(new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return rb;
    }
}
