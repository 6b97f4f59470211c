package tour.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import app.tour.level.Accessibility;
import app.tour.level.Activity2;
import app.tour.level.Level;
import app.tour.level.Range;
import app.tour.level.Season;

public class TourSearchSettingsTest {

	@Test
	public void storedSettingsComeBackUnchanged() {
		TourSearchSettings s = new TourSearchSettings();
		s.source.setSearchOnline(false);
		// Mask 1 | 8 = 9, which combineMask must give back after loading.
		s.types = Activity2.filterByMask(1 | 8);
		s.difficulty = Level.fromCode(3);
		s.distance = Range.fromCode(100);
		s.sort = Season.winter;
		s.duration = Accessibility.fromCode(2);
		TourSearchSettings back = TourSearchSettings.load(s.toProperties());
		assertFalse(s.isChanged(back, false));
		assertFalse(back.source.isSearchOnline());
		// Only online was switched off, so offline and pk2 searching stay on.
		assertTrue(back.source.isSearchOffline());
		assertTrue(back.source.isSearchPk2());
		assertEquals(9, Activity2.combineMask(back.types));
		// a new distance or sort order alone counts as the same search
		back.distance = Range.fromCode(5);
		// With true, a distance change alone does not count as a change; with false it does.
		assertFalse(s.isChanged(back, true));
		assertTrue(s.isChanged(back, false));
	}
}
