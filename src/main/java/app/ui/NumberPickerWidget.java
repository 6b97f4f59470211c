/*
 * Shows an Android NumberPicker inside a titled panel, with a ScaleRange translating between real
 * values and picker positions. The picker itself only deals with step indices, and the formatter
 * asks the mapper for each label. Changes are converted back to values before onValueChanged runs,
 * which ends in onClick2. setIndex2 and getIndex do the same value/index conversion in each
 * direction, so callers never see raw positions.
 */
package app.ui;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;

import java.lang.reflect.Field;

import javax.microedition.midlet.MIDlet;

import app.ui.form.ScaleRange;
import app.util.Logger2;
import onyx.microedition.lcdui.ViewFactory;

public class NumberPickerWidget extends TitledPanel<NumberPicker> {
	
	/**
	 * Makes every visible picker label come from the mapper's formatIndex rather than the raw
	 * index number.
	 */
	private static class ValueFormatter implements NumberPicker.Formatter
	{
		private ScaleRange mapper;
		public ValueFormatter(ScaleRange rangeMapper)
		{
			this.mapper = rangeMapper;
        }
		
		@Override
		public String format(int value) {
        	return mapper.formatIndex(value);
        }
    }

	private ScaleRange valueMapper;
	
	public NumberPickerWidget(String label, final ScaleRange rangeMapper)
	{
		super(label);
		this.valueMapper = rangeMapper;
		
		// Spacers go into the button row on both sides of setting the picker as content.
		getButtonRow().addView(ViewFactory.createSpacer());
		NumberPicker picker = new NumberPicker(MIDlet.getContext());
		setContentView(picker);
		
		getButtonRow().addView(ViewFactory.createSpacer());
		// With NumberPicker's default minimum of 0, getSteps() of 10 gives 11 positions, 0 to 10.
		picker.setMaxValue(rangeMapper.getSteps());
        picker.setFormatter(new ValueFormatter(rangeMapper));
		picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            	// Both the old and the new position pass through indexToValue, so listeners
            	// receive values, not positions.
            	onValueChanged(rangeMapper.indexToValue(oldVal), rangeMapper.indexToValue(newVal));
            }
            
        });
        // The reflective selector colouring runs only below API level 26 (O).
        if (Build.VERSION.SDK_INT<Build.VERSION_CODES.O)  NumberPickerWidget.setSelectorTextColor(picker, Color.BLACK);
        NumberPickerWidget.removeInputFilters(picker);
	}
	
	// Sets the text colour of an existing picker, partly via reflection
	private static void setSelectorTextColor(NumberPicker numberPicker, int color)
	{
	    try
	    {
	        // Set selection text color
	        Field selectorWheelPaintField = numberPicker.getClass().getDeclaredField("mSelectorWheelPaint");
	        selectorWheelPaintField.setAccessible(true);
	        ((Paint)selectorWheelPaintField.get(numberPicker)).setColor(color);

	        // Set text color
	        int count = numberPicker.getChildCount();
	        for (int i = 0; i < count; i++) {
	            View child = numberPicker.getChildAt(i);
	            if(child instanceof EditText) {
	                ((EditText) child).setTextColor(color);
	            }
	        }
	        // Forces a redraw so the changed paint colour shows at once.
	        numberPicker.invalidate();
	    }
	    catch(Exception e){
	        Logger2.error("setNumberPickerTextColor", e);
	    }
	}
	
	// Removes the input filters of the picker's EditText
    private static void removeInputFilters(NumberPicker picker) {
        try {
            // Only the first child is checked; if it is an EditText, all of its input filters are
            // replaced by an empty array. Any failure is logged, not thrown.
            View c = picker.getChildAt(0);
            if (c instanceof EditText) {
                ((EditText) c).setFilters(new InputFilter[0]);
            }
        } catch (Exception e) {
            Logger2.logErrorDetail("NumberPicker hack failed! "+e.getMessage(), e);
        }       
    }
    
	public void setIndex2(int valueIndex) {
		// The argument is a value, not a position; valueToIndex turns it into the picker position.
		this.getContentView().setValue(valueMapper.valueToIndex(valueIndex));
	}

	public int getIndex() {
		return valueMapper.indexToValue(this.getContentView().getValue());
	}
	
	public void onValueChanged(int oldValue, int newValue) {
		// Both values are ignored; every change simply triggers onClick2.
		onClick2();
	}



}
