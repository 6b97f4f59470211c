/*
 * Dialog that shows the latest GPS fix as titled rows of labels and values. setFix can be called
 * from any thread: it stores the fix in a static field shared by every instance and schedules run
 * on the UI thread. run turns the fix into rows and either rebuilds the item list or rewrites the
 * existing buttons in place. Any command hides the dialog through the subclass's hide.
 */
package app.gps;

import app.geo.Coordinate;
import app.geo.Fix;
import app.location2.CoordFormatter;
import app.ui.ActionDialog;
import app.ui.ActionLabel;
import app.ui.ActionListener;
import app.ui.TextButton;
import app.ui.WidgetContract;
import app.ui2.DisplayController2;
import app.util.TextUtils2;

public abstract class GpsScreen2 extends ActionDialog implements
		ActionListener, Runnable {
	private static ActionLabel backCommand = new ActionLabel("Back", 2, 1);
	private static Fix currentFix;
	private boolean active;
	private TextButton[] fields;

	public GpsScreen2() {
		super("GPS Daten");
		addCommand(backCommand);

		setCommandListener(this);
	}

	/**
	 * Returns one flat array of alternating titles and values: the coordinate parts from
	 * CoordFormatter, then four more title/value pairs. run reads pair i from indexes 2i and 2i+1.
	 */
	private static String[] buildRows(Fix fix) {
		Coordinate coord = fix.getPosition();

		String[] rows = CoordFormatter.toLabelParts(currentFix.getPosition());

		String[] row_tmp = { "H\u00f6he", coord.getAltitude() + "m", "Gesw.",
				currentFix.getAccuracy() * 3.6f + "km", "Sat.",
				"" + currentFix.getSatelliteCount(), "Pr\u00e4zision",
				currentFix.getSpeed() + "m" };

		return TextUtils2.concatArrays(rows, row_tmp);
	}


	public boolean getActive() {
		return active;
	}


	public abstract void refreshRows();

	public void setActive(boolean active) {
		this.active = active;
	}

	public void setFix(Fix fix) {
		if (fix != null) {
			currentFix = fix;

			DisplayController2.runOnUiThread(this);
		}
	}

	@Override
	public abstract void hide();

	@Override
	public void onItemAction(ActionLabel command, WidgetContract sourceScreen) {
		hide();
	}

	@Override
	public void run() {
		// The static field is read once into a local, so a setFix arriving during the build cannot
		// change the fix halfway through.
		Fix fix = currentFix;
		if (fix == null) {
			return;
		}

		if (fix != null) {
			String[] texts = buildRows(fix);
			// Buttons are recreated only when the row count changes. For example, 4 coordinate
			// strings plus 8 extra texts give 12 texts and 6 buttons. Otherwise each button's
			// title and text are overwritten.
			if (fields == null || fields.length != texts.length / 2) {
				fields = new TextButton[texts.length / 2];
				clearItems();
				for (int i = 0; i < fields.length; i++) {
					fields[i] = new TextButton(texts[i * 2 + 0], texts[i * 2 + 1]);
					fields[i].applyFont(DisplayController2.menuFont);
					addItem(fields[i]);
				}
			} else {
				for (int i = 0; i < fields.length; i++) {
					fields[i].setTitle(texts[i * 2 + 0]);
					fields[i].setContentText(texts[i * 2 + 1]);
				}
			}
		}
	}
}
