package tour.search;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.tour.level.Accessibility;
import app.tour.level.Activity2;
import app.tour.level.Level;
import app.tour.level.Range;
import app.tour.level.Season;

@RunWith(RobolectricTestRunner.class)
public class TourSearchSettingsTest {

	@Test
	public void queryBecomesSearchRequest() {
		TourSearchSettings q = new TourSearchSettings();
		q.types = Activity2.filterByMask(1 | 4);
		q.distance = Range.upTo20;
		q.difficulty = Level.fromCode(2);
		q.duration = Accessibility.none;
		q.sort = Season.fromCode(1);
		q.withTourId("T9");
		String xml = q.toXml();
		assertTrue(xml, xml.startsWith("<?xml version='1.0' encoding='utf-8' ?><search area='20' "));
		assertTrue(xml, xml.contains("duration='" + Accessibility.none.getCode() + "' type='5' experience='2' sort='1' offset='0' limit='50' tourId='T9' hasnolicense='true' "));
		assertTrue(xml, xml.endsWith("/>"));
	}
}
