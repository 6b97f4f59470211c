/*
 * Dialog for choosing a day, a month and a half-hour time between 6:00 and 18:00. The two pickers
 * and the seek bar all route changes into updateTime, which refreshes the time label and reports
 * year, month, day, hour and minute to onDateTimeChanged, the hook subclasses override. The year
 * comes from the calendar captured at construction and never changes. The reported hour is shifted
 * by the local time zone offset, while the label shows the unshifted local time.
 */
package app.widgets;

import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.microedition.midlet.MIDlet;

import onyx.microedition.lcdui.TitleBar;

import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.Marker;

public class DateTimeDialog extends TitleBar  implements SeekBar.OnSeekBarChangeListener {

	SeekBar progressBar;
	Calendar calendar = Calendar.getInstance();
	TextView timeLabel;
	NumberPicker2 dayPicker;
	NumberPicker2 monthPicker;

	public void onDateTimeChanged(int year, int month, int day, int hour, int minute) {	
	}
	
	public int getYear() {
		// Year of the moment the dialog was built, not a user choice.
		return calendar.get(Calendar.YEAR);
	}

	public int getDay() {
		return  dayPicker.getValue();
	}

	public int getMonth() {
		// monthPicker holds a zero-based index into MONTH_NAMES, so one is added to give 1 to 12.
		return  monthPicker.getValue() + 1;
	}

    public int getHour() {
        // Hour and minute are not stored here; callers get them only through onDateTimeChanged.
        return -1;
    }

    public int getMinute() {
        return -1;
    }

	@Override
	public String getWidgetId() {
		return getClass().getName();
	}

	/**
	 * Twelve labels indexed 0 to 11, matching Calendar.MONTH, so monthPicker's index maps straight
	 * onto them.
	 */
	private static final String [] MONTH_NAMES = {  "Jan", "Feb", "M\u00e4r", "Apr", "Mai", "Jun", "Jul", "Aug", "Sep", "Okt", "Nov", "Dez", };

    private void updateTime(int progress) {

		// Whole hours only: integer division truncates, so an offset of +5:30 (19800000 ms)
		// becomes 5. The offset is for the current moment, not the chosen date.
		int tzOffset = TimeZone.getDefault().getOffset(new Date().getTime()) / 3600000;
		// each progress step is half an hour, starting at 6:00
		int hour = (12 + (progress) ) / 2;
		// Example: progress 5 gives (12 + 5) / 2 = 8 and 17 % 2 * 30 = 30, so 8:30; progress 24
		// gives 18:00.
		int minute = (12 + (progress) ) %2 * 30;
		int year = calendar.get(Calendar.YEAR);

		String sTime = StringTable.shadowTime + ": %02d:%02d";
		timeLabel.setText( String.format( sTime, hour, minute));
		// the listener gets the hour without the local time zone offset
		hour -= tzOffset;
        // Wraps into 0 to 23, e.g. local 8:00 with offset +10 gives -2, reported as 22. The day is
        // not adjusted when the hour wraps.
        if (hour < 0) {
            hour += 24;
        } else if (hour > 23) {
            hour -= 24;
        }
        onDateTimeChanged( year, monthPicker.getValue() + 1, dayPicker.getValue(), hour, minute);
	}

	public DateTimeDialog() {
		super(StringTable.shadowTime, true, false);

		ScrollView layout = new ScrollView( MIDlet.getContext());
		LinearLayout root = new LinearLayout( getContext());
		root.setOrientation(LinearLayout.VERTICAL);
		root.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		TableLayout table;
		TableRow tableLabelRow;
		TableRow tableRow;

		tableRow = new TableRow(MIDlet.getContext() );
		tableLabelRow = new TableRow(MIDlet.getContext() ); 
		progressBar = new SeekBar( MIDlet.getContext() );
		// 25 positions, 0 to 24, covering 6:00 to 18:00 in half-hour steps.
		progressBar.setMax(24);
		
		dayPicker = new NumberPicker2( 1, 31) {
			
			@Override
			public void onValueChanged(int newValue) {
				updateTime(progressBar.getProgress());
			}
		};
		// Starts on today's day of month; NumberPicker2.setValue does no range check.
		dayPicker.setValue( calendar.get(Calendar.DAY_OF_MONTH));
		monthPicker = new NumberPicker2(MONTH_NAMES) {
			
			@Override
			public void onValueChanged(int newValue) {
				updateTime(progressBar.getProgress());
			}
		};
		// Calendar.MONTH is already zero-based, matching the picker's option index.
		monthPicker.setValue(calendar.get(Calendar.MONTH));
		
		TextView dayLabel = new TextView(MIDlet.getContext());
		dayLabel.setGravity(Gravity.CENTER);
		dayLabel.setTextColor(Color.BLACK);
		TextView monthLabel = new TextView(MIDlet.getContext());
		monthLabel.setGravity(Gravity.CENTER);
		monthLabel.setTextColor(Color.BLACK);
		dayLabel.setText(StringTable.dayLabel);
		monthLabel.setText(StringTable.monthLabel);
		
		tableLabelRow.addView(dayLabel);
		tableLabelRow.addView(monthLabel);				
		tableLabelRow.setGravity(Gravity.CENTER);
		
		tableRow.addView(dayPicker);
		tableRow.addView(monthPicker);
		tableRow.setGravity(Gravity.CENTER);
		table = new TableLayout( MIDlet.getContext());
		table.addView(tableLabelRow);
		table.addView(tableRow);
		root.addView(table);
		timeLabel = new TextView( MIDlet.getContext());
		timeLabel.setGravity( Gravity.CENTER);
		timeLabel.setPadding(0, 16, 0, 0);
		timeLabel.setTextColor(Color.BLACK);
		root.addView(timeLabel);

		// Current time in minutes, clamped below to 6:00..18:00 and turned into half-hour steps.
		// Example: 14:45 gives v = 14.75, (14.75 - 6) * 2 = 17.5, truncated to 17, shown as 14:30.
		int minutes = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);

		float v = minutes / 60f;
		if ( v < 6 ) {
			v = 6;
		} else if (v > 18) {
			v = 18;
		}
		int vi = (int) ((v - 6) * 2);
		progressBar.setProgress(vi);
		progressBar.setSecondaryProgress(vi);
		// The listener is attached after setProgress, so that initial setProgress does not reach
		// onProgressChanged; the explicit calls below run updateTime instead, meaning
		// onDateTimeChanged is called from inside this constructor.
		progressBar.setOnSeekBarChangeListener(this);
		progressBar.setPadding(4, 0, 4, 0);
		root.addView(progressBar);
		onProgressChanged(progressBar, progressBar.getProgress(), false);
		setBackgroundColor(Color.WHITE);
		root.setGravity(Gravity.CENTER);
		updateTime(progressBar.getProgress());
		layout.addView(root);
		setContentView(layout);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
        // Reads the bar's current progress rather than the argument; both are the same value here.
        updateTime(progressBar.getProgress());
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

    @Override
    public void setAnchor(Marker marker) {

    }

    @Override
    public String getIconName() {
        return null;
    }


}
