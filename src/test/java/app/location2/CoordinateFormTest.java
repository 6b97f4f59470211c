package app.location2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import javax.microedition.midlet.MidletTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.geo.Coordinate;
import app.map4.MapMenuTest;
import app.ui.ChoiceItem;
import fendelor.apps.navBrowser.StartApp;

@RunWith(MidletTestRunner.class)
public class CoordinateFormTest {

	/**
	 * The position entered is kept when the form switches through each of its formats (the fields
	 * are rewritten in the new one) and is taken with OK, UTM, Swiss grid and MGRS included.
	 */
	@Test
	public void aPositionIsEnteredInEachFormat() throws Exception {
		StartApp.start();
		final Coordinate[] taken = new Coordinate[1];
		Coordinate bern = new Coordinate(46.9480, 7.4474, 0);
		// Keeps the position OK hands over, so that it can be compared with bern.
		CoordinateForm form = new CoordinateForm("Position", bern, 0) {
			@Override
			protected boolean onPositionReady(Coordinate position) {
				taken[0] = position;
				return true;
			}
		};
		// Formats are numbered from 1; the choice's row is format - 1.
		for (int format = 1; format <= Coordinate.formatNames.length; format++) {
			ChoiceItem formats = (ChoiceItem) MapMenuTest.field(form, "formatField");
			formats.setSelected(format - 1, true);
			form.onScreenChanged(formats);
			// Cleared each round, so a null below means OK produced no position in this format.
			taken[0] = null;
			form.onItemAction(CoordinateForm.OK_COMMAND, form);
			assertNotNull(Coordinate.formatNames[format - 1], taken[0]);
			// within a second (the whole seconds of DDMMSS) of where it was
			assertEquals(Coordinate.formatNames[format - 1], bern.getLatitude(), taken[0].getLatitude(), 1 / 3600.0);
			assertEquals(Coordinate.formatNames[format - 1], bern.getLongitude(), taken[0].getLongitude(), 1 / 3600.0);
		}
	}
}
