package tour.search;

import app.location2.CoordFormatter;
import app.search.options.SearchOptions;
import app.geo.Coordinate;
import app.tour.level.Accessibility;
import app.tour.level.Activity2;
import app.tour.level.Level;
import app.tour.level.Range;
import app.tour.level.Season;
import app.tour.level.Status;
import app.util.CollectionUtils;
import app.util.ObjectList;
import app.util.PropertyMap;
import app.util.PropertyMap2;
import app.util.TextUtils2;
import fendelor.apps.common.DeviceInfo;

/**
 * Holds the criteria of one tour search and converts them to the forms the program uses: a
 * property string for storage (toProperties and load), XML for the web request (toXml) and a copy
 * for handing out. Only source, mode, duration, sort, types, difficulty and distance go into the
 * property string; offset, limit, license, position, location name, tour id and language are not
 * stored. isChanged compares the stored criteria to decide whether a search differs.
 */
public class TourSearchSettings {

	public ObjectList<Activity2> types = new ObjectList<Activity2>();
	public Status mode = Status.none;
	public Season sort = Season.none;
	public Accessibility duration = Accessibility.none;
	public Level difficulty = Level.none;
	public Range distance = Range.fallback;
	/**
	 * Paging offset sent to the web service; starts at 0.
	 */
	public int offset; 
	/**
	 * Page size sent to the web service.
	 */
	public int limit = 50;
	public boolean hasLicense = false;

	/** not saved */
	private String locationName;

	/**
	 * Setting it through setPosition also derives locationName.
	 */
	private Coordinate position;
	private String tourId;

	public SearchOptions source;
	public String language;

	/**
	 * Chains to the position constructor with no position and no license.
	 */
	public TourSearchSettings() {
		this(null);
	}

	public static TourSearchSettings load(String propertyString) {
		TourSearchSettings settings = new TourSearchSettings();
		PropertyMap2 p = new PropertyMap(propertyString);
		// Each value is read under the same key toProperties writes; types come back from a bit
		// mask.
		settings.source = SearchOptions.fromString(p.getString("SearchSource"));
		settings.mode = Status.fromCode(p.getInt("SearchMode"));
		settings.duration = Accessibility.fromCode(p.getInt("SearchDuration"));
		settings.sort = Season.fromCode(p.getInt("SearchSort"));
		settings.types = Activity2.filterByMask(p.getInt("SearchType"));
		settings.difficulty = Level.fromCode(p.getInt("SearchDifficulty"));
		settings.distance = Range.fromCode(p.getInt("SearchDistance"));
		return settings;
	}

	/**
	 * With same true, distance and sort are ignored, so only the other criteria count as a change.
	 */
	public boolean isChanged(TourSearchSettings to, boolean same) {
		if (!source.equals(to.source)) {
			return true;
		}
		if (mode != to.mode) {
			return true;
		}
		if (duration != to.duration) {
			return true;
		}

		if (!CollectionUtils.sameContents(types, to.types)) {
			return true;
		}
		if (difficulty != to.difficulty) {
			return true;
		}
		if (!same) {
			if (distance != to.distance) {
				return true;
			}
			if (sort != to.sort) {
				return true;
			}
		}
		return false;
	}

	public TourSearchSettings copy() {
		TourSearchSettings s = new TourSearchSettings();
		// The source options are copied, but types is the same list object.
		s.source = source.copy();
		s.mode = mode;
		s.duration = duration;
		s.sort = sort;
		// Fields not set here, such as position, tourId, offset and limit, take the new object's
		// defaults: no position, limit 50, hasLicense false.
		s.types = types;
		s.difficulty = difficulty;
		s.distance = distance;
		return s;
	}

	public Coordinate getPosition() {
		return position;
	}

	public String getLocationName() {
		return locationName;
	}

	public String getTourId() {
		return tourId;
	}

	public String toXml() {
		StringBuffer b = new StringBuffer();
		b.append("<?xml version='1.0' encoding='utf-8' ?>");

		b.append("<search ");

		// In active mode only an ASCII-safe name is sent; otherwise the area code and the location
		// are sent unchanged.
		if (mode == Status.active) {
			if (locationName != null) {
				b.append("name='" + TextUtils2.toAsciiSafe(locationName) + "' ");
			}
		} else {
			if (distance != null) {
				b.append("area='" + distance.getCode() + "' ");
			}
			if (locationName != null) {
				b.append("location='" + locationName + "' ");
			}
		}

		b.append("duration='" + duration.getCode() + "' ");
		// All selected activity types are combined into one mask value.
		b.append("type='" + Activity2.combineMask(types) + "' ");
		b.append("experience='" + difficulty.getCode() + "' ");
		b.append("sort='" + sort.getCode() + "' ");
		b.append("offset='" + offset + "' ");
		b.append("limit='" + limit + "' ");
		if (tourId != null) {
			b.append("tourId='" + tourId + "' ");
		}
		// The service receives the inverse of hasLicense.
		b.append("hasnolicense='" + ("" + !hasLicense).toLowerCase() + "' ");

		// Device properties are appended inside the element, before it is closed.
		DeviceInfo.getInstance().appendProperties(b);
		b.append("/>");
		return b.toString();
	}

	public String toProperties() {
		PropertyMap p = new PropertyMap();
		p.put("SearchSource", source.toSettingString());
		p.put("SearchMode", mode.getCode() + "");
		p.put("SearchDuration", duration.getCode() + "");
		p.put("SearchSort", sort.getCode() + "");
		p.put("SearchType", Activity2.combineMask(types) + "");
		p.put("SearchDifficulty", difficulty.getCode() + "");
		p.put("SearchDistance", distance.getCode() + "");
		return p.toString();
	}

	public void setPosition(Coordinate position) {
		this.position = position;
		// A null position clears position but keeps the previous locationName.
		if (position != null) {
			locationName = CoordFormatter.formatCoords(3, position);
		}
	}

	/**
	 * Returns this so the tour id can be set when the settings are created.
	 */
	public TourSearchSettings withTourId(String tourId) {
		this.tourId = tourId;
		return this;
	}

	public TourSearchSettings(Coordinate position) {
		this(position, false);
	}

	public TourSearchSettings(Coordinate position, boolean hasLicense) {
		setPosition(position);
		this.hasLicense = hasLicense;
		// Every constructor path ends here, so source is never left null.
		source = new SearchOptions();
	}
}
