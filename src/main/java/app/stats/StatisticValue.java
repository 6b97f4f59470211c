/*
 * Base for one tracked statistic: it holds a running total with a sample count, a display icon,
 * and per-statistic settings (Enlargement, Priority). The settings live in a property map that is
 * loaded from PropertyManager and saved back to it under a key built from name and type.
 * Subclasses feed values in through update, and readers take averages as float, int or two-decimal
 * text; all three report no value while total holds the -3000000 sentinel. Setters change the map
 * and save it on a background task, and notifyChange tells the single listener only when the total
 * differs from the last one sent.
 */
package app.stats;

import app.core.IconLoader;
import app.core.PropertyManager;
import app.ui.BitmapImage;
import app.geo.Coordinate;
import app.geo.Fix;
import app.util.BackgroundStyle;
import app.util.Logger2;
import app.util.PropertyMap;
import app.util.TaskExecutor;
import app.util.TextUtils2;

public abstract class StatisticValue {

	private ChangeListener listener;
	private PropertyMap values;
	/**
	 * Category code the manager reads directly: type 3 receives game fixes, type 4 is reset and
	 * refreshed as a session statistic and gets events; type 4 also changes the storage key.
	 */
	public int type;


	/** The name of the statistic */
	private String name;

	private String description;
	private boolean enabled;

	/** True if the statistic value has changed */
	protected boolean dirty = false;

	/**
	 * Divisor for the averages; a value of 1 or less makes every average return the total
	 * unchanged.
	 */
	private int sampleCount = 1;

	/** The total to date, -3000000 while no value is set */
	protected int total = -3000000;

	/** The short name */
	private String shortName;
	private BitmapImage storage;

	/**
	 * Total last passed to the listener; it starts at 0, so a total of 0 never triggers a first
	 * notification.
	 */
	private int lastSent;

	public String[] getExtraKeys() {
		return new String[] { };
	}


	static {
		// Loading this class first forces the statistics manager singleton to exist.
		StatisticsManagerImpl.getInstance();
	}


	/**
	 * The icon is loaded after the main constructor has read the stored settings; sampleCount
	 * stays 1.
	 */
	protected StatisticValue(int key, String _name, String desc, String iconFile, int _type) {
		this(key, _name, desc, _type);
		this.storage = IconLoader.loadIconFor(IconLoader.defaults.icon, BackgroundStyle.DEFAULT, iconFile);
	}


	/**
	 * Saving runs on the default executor, so setters return before the map reaches
	 * PropertyManager.
	 */
	private void scheduleUpdate() {
		TaskExecutor.executeDefault(new Runnable() {
			@Override
			public void run() {
				StatisticValue.this.save();
			}
		});
	}

	private void putIfAbsent(PropertyMap props, String key, String value) {
		if (props.containsKey(key))
			return;
		props.put(key, value);
	}

	private void putDefaults(PropertyMap props) {
		putIfAbsent(props, "Enlargement", "" + getDefaultEnlargement());
		putIfAbsent(props, "Priority", Integer.toString(getDefaultPriority()));
	}

	/**
	 * Example: name Speed with type 4 gives key Speed4, while every other type uses the bare name;
	 * the constructor reads and save writes under this same key.
	 */
	private String buildKey() {
		String key = null;
		if (type == 3)
			key = getName();
		else if (type == 4)
			key = getName() + Integer.toString(getType());
		else
			key = getName();
		return key;
	}

	/**
	 * Writes the whole map as text; any exception is dropped silently.
	 */
	public void save() {
		try {
			String value = values.toString();
			PropertyManager.getInstance().putValue(buildKey(), value);
		} catch (Exception t) {
		}
	}

	public void notifyChange() {
		if (listener != null) {
			// Comparing with the last sent total means repeated calls with an unchanged total
			// notify once; the key passed is always 0.
			if (total != lastSent) {
				lastSent = total;
				listener.onChange(0);
			}
		}
	}

	/**
	 * @return Description string
	 */
	public String getDescription() {
		return description;
	}


	public boolean isEnlargement() {
		return values.getBoolean("Enlargement");
	}

	/**
	 * Gets the statistic average value.
	 * 
	 * @return
	 */
	public float getAverage() {
		// The sentinel means no value yet. Example: total 10 over 4 samples gives 2.5.
		if (total == -3000000)
			return 0.0f;
		int count = getSampleCount();
		if (count > 1)
			return (float) total / (float) count;
		else
			return total;
	}


	/**
	 * Gets the average value as a String.
	 * 
	 * @return
	 */
	public String getAverageString() {
		if (total == -3000000)
			return "   --:--   ";
		int count = getSampleCount();
		int decs = String.valueOf(count).length() - 1;
		if (count > 1) {
			String average = String.valueOf((float) total / (float) count);
			int index = average.indexOf('.');
			if (index != -1) {
				// Float text is cut, not rounded, to two decimals: 10/3 gives 3.3333333, trimmed
				// to 3.33, and 2.5 keeps its one decimal.
				if ((average.length() - index) > 2)
					average = average.substring(0, index + 3);
			} else {
				// When the text has no point, a point is added plus one zero fewer than count has
				// digits; for example, count 100 gives two zeros.
				average += ".";
				for (int i = 0; i < decs; i++) {
					average += "0";
				}
			}
			return average;
		} else
			return String.valueOf(total);
	}


	/**
	 * Returns the icon loaded by an icon constructor; the four-argument constructor leaves it
	 * null.
	 */
	public synchronized BitmapImage getStatistic() {
		BitmapImage c = storage;
		return c;
	}


	public int getAverageInt() {
		if (total == -3000000)
			return 0;
		int count = getSampleCount();
		// Integer division truncates toward zero: total -7 over 2 samples gives -3.
		if (count > 1)
			return total / count;
		return total;
	}


	public int getType() {
		return type;
	}


	public String getName() {
		return name;
	}


	public int getPriority() {
		return values.getInt("Priority");
	}


	public int getSampleCount() {
		return sampleCount;
	}


	public boolean isEnabled() {
		return enabled;
	}


	public boolean isDirty() {
		return dirty;
	}


	public String toString() {
		StringBuffer str = new StringBuffer();
		str.append("name   :").append(name).append("\n");
		str.append("short  :").append(shortName).append("\n");
		str.append("desc   :").append(description).append("\n");
		str.append("enabled:").append(enabled).append("\n");
		return str.toString();
	}


	/**
	 * Clears the statistic value.
	 */
	public void reset() {
		// Returns to the no-value sentinel; sampleCount is not changed.
		total = -3000000;
		dirty = true;
	}

	public void setEnlargement(boolean newValue) {
		values.put("Enlargement", Boolean.toString(newValue));
		scheduleUpdate();
	}

	public void setListener(ChangeListener listener) {
		this.listener = listener;
	}

	public void setPriority(int newValue) {
		values.put("Priority", Integer.toString(newValue));
		scheduleUpdate();
	}


	/**
	 * Delegates only to the four-argument constructor, then sets the sample count and loads the
	 * icon.
	 */
	protected StatisticValue(int key, String _name, String _description, int _count, String iconFile, int _type) {
		this(key, _name, _description, _type);
		this.sampleCount = _count;
		this.storage = IconLoader.loadIconFor(IconLoader.defaults.icon, BackgroundStyle.DEFAULT, iconFile);
	}


	protected StatisticValue(int key, String _name, String _description, String iconFile, int _type, int _sampleCount) {
		this(key, _name, _description, iconFile, _type);
		this.sampleCount = _sampleCount;
	}


	/**
	 * Name and type must be set before buildKey runs, since the key depends on them. The short
	 * name is the first piece TextUtils2.splitString yields for widths 40 and 99, or the full name
	 * if there is none. A key equal to the sentinel is only logged.
	 */
	protected StatisticValue(int _key, String _name, String desc, int _type) {
		this.name = _name;
		this.description = desc;
		this.enabled = true;
		this.dirty = true;
		this.type = _type;
		String[] tmp = TextUtils2.splitString(name, 40, 99);
		if (tmp.length > 0)
			shortName = tmp[0];
		else
			shortName = name;
		if (_key == -3000000)
			Logger2.errorLine("ERROR: No key value was assigned to the StatisticValue! : " + _name);
		try {
			String keyTag = buildKey();
			String val = PropertyManager.getInstance().getValue(keyTag);
			if (val != null) {
				// A stored value starting with true or false is overwritten with an empty string
				// in PropertyManager, but the map below is still built from the value just read.
				if (val.startsWith("true") || val.startsWith("false")) {
					PropertyManager.getInstance().putValue(keyTag, "");
				}
			}
			values = new PropertyMap(val);
			// Fills in Enlargement false and Priority 0 only where the stored map lacks them, so
			// saved choices win.
			putDefaults(values);
		} catch (Exception t) {
		}
	}


	/**
	 * The manager passes these event codes: 1 for fixes and timer ticks, 2 on finish, 3 on session
	 * refresh, and 4 from updateFromGame. The fix is null for timer ticks and for events 2 and 3.
	 */
	public abstract void update(Fix f, int event);


	public void onEvent(Coordinate coordinate, int eventKey) {
		// no-op CAN BE OVER-RIDDEN.
	}


	public String getDetails() {
		return "";
	}


	/**
	 * These defaults are used by putDefaults only when no stored setting exists.
	 */
	public boolean getDefaultEnlargement() {
		return false;
	}


	public int getDefaultPriority() {
		return 0;
	}


	public boolean isSupported() {
		return true;
	}
}
