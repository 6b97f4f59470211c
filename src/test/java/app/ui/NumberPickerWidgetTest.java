package app.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MidletTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import app.ui.form.ScaleRange;

@RunWith(MidletTestRunner.class)
public class NumberPickerWidgetTest {

	private static EditText field(View view) {
		if (view instanceof EditText)
			return (EditText) view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			EditText e = field(((ViewGroup) view).getChildAt(i));
			if (e != null)
				return e;
		}
		return null;
	}

	@Test
	public void thePickerOffersTheRangesStepsWithTheirUnit() {
		Object previous = MIDlet.currentContext;
		MIDlet.currentContext = Robolectric.buildActivity(Activity.class).setup().get();
		try {
			NumberPickerWidget widget = new NumberPickerWidget("distance", new ScaleRange(10, 50, 10, "m"));
			NumberPicker picker = widget.getContentView();
			assertEquals(4, picker.getMaxValue());
			widget.setIndex2(30);
			assertEquals(2, picker.getValue());
			assertEquals(30, widget.getIndex());
			assertEquals("30 m", field(picker).getText().toString());
		} finally {
			MIDlet.currentContext = (android.content.Context) previous;
		}
	}
}
