/*
 * Builds a fixed catalogue of point and route categories once, on first use of the singleton, and
 * answers lookups by id, by route index and by default-visibility flag. Each Category registers
 * itself as it is constructed: allPois holds every entry, while categories and routes hold the
 * subsets for points and for routes. The id map and the visible id array are built lazily from
 * allPois and then cached. formatText passes templates to a formatter whose key lookup is
 * overridden in the constructor.
 */
package app.poi.model;

import java.util.HashMap;

import app.util.Named;
import app.util.ObjectList;
import app.util.TextUtils2;

import shared.onyx.lang.StringTable;

public class PoiCategoryRegistry {
	private PoiCategoryRegistry() {
		createCategories();
		formatter = new TextUtils2() {
			// Keys of the form "o<id>" resolve to the name of that category.
			@Override
			public String resolveKey(String key) {
				if (key.startsWith("o")) {
					// A suffix that is not an integer, as in "oabc", makes Integer.valueOf throw
					// NumberFormatException instead of reaching the fallback below.
					int o = Integer.valueOf(key.substring(1));
					Category cat = findById(o);
					if (cat != null)
						return cat.getName();
				}
				// Unknown ids and keys without the prefix come back wrapped in question marks, so
				// "x" yields "?x?".
				return "?" + key + "?";
			}
		};
	}

	/**
	 * Fields are set only by the constructors; the shorter constructors chain with defaultOn
	 * false, pointLevel 1 and group 0.
	 */
	public static class Category implements Named {

		private Category(ObjectList<Category> base, ObjectList<Category> cat,
				int level, String name, String icon) {
			this(base, cat, level, name, icon, false);
		}
		private Category(ObjectList<Category> base, ObjectList<Category> cat,
				int level, String name, String icon, boolean defaultOn) {
			this(base, cat, level, name, icon, defaultOn,1);
		}
		private Category(ObjectList<Category> base, ObjectList<Category> cat,
				int level, String name, String icon, boolean defaultOn, int pointLevel) {
			this(base, cat, level, name, icon, defaultOn,pointLevel,true);
		}
		private Category(ObjectList<Category> base, ObjectList<Category> cat,
				int level, String name, String icon, boolean defaultOn, int pointLevel, boolean is_poi) {
				this(base, cat, level, name, icon, defaultOn, pointLevel,is_poi,0);
				}	
		/**
		 * The level argument is stored as id and pointLevel is stored as level, so getId returns
		 * the third argument. The entry appends itself to base and to cat when each is non-null,
		 * so the order of each list follows construction order.
		 */
		private Category(ObjectList<Category> base, ObjectList<Category> cat,
		int level, String name, String icon, boolean defaultOn, int pointLevel, boolean is_poi, int group) {
			this.id = level;
			this.name = name;
			this.iconFile = icon;
			this.defaultOn = defaultOn;
			this.level = pointLevel;
			this.group = group;
			if (base != null) {
				base.appendItem(this);
				base.size();
			}
			if (cat != null) {
				cat.appendItem(this);
				cat.size();
			}
		}

		@Override
		public String getName() {
			return this.name;
		}

		public int getId() {
			return this.id;
		}

		@Override
		public String toString() {
			return name + "(" + id + ")";
		}

		public String getIconFile() {
			return iconFile;
		}

		public int getGroup() {
			return group;
		}

		public int getLevel() {
			return level;
		}

		private int id;
		private String name;
		private String iconFile;
		private boolean defaultOn;
		private int level;
		private int group;
	};

	/**
	 * Created on the first call and reused on every later call; the backing field is public and
	 * static.
	 */
	public static PoiCategoryRegistry getInstance() {
		if (instance == null)
			instance = new PoiCategoryRegistry();
		return instance;
	}

	/**
	 * Built once from the defaultOn entries of allPois, in construction order, and then cached.
	 * Every call returns the same array, so a change one caller makes to it is seen by all later
	 * callers.
	 */
	public int[] getVisibleIds() {
		if (visibleIds == null) {
			ObjectList<Integer> result = new ObjectList<Integer>();
			for (Category cat : allPois)
				if (cat.defaultOn)
					result.add(cat.getId());
			int size = result.size();
			int[] array = new int[size];
			for (int i = 0; i < size; ++i)
				array[i] = result.elementAt(i);
			visibleIds = array;
		}
		return visibleIds;
	}

	/**
	 * The map is filled on the first lookup; an id with no category returns null, and if two
	 * entries shared an id, the later one in allPois would win.
	 */
	public Category findById(int o) {
		if (byId == null) {
			HashMap<Integer, Category> al = new HashMap<Integer, Category>();
			for (Category cat : allPois)
				al.put(cat.id, cat);
			byId = al;
		}
		return byId.get(o);
	}

	/**
	 * Indexes only the route list; any index below 0 or at or beyond its size falls back to the
	 * waypoint category.
	 */
	public Category byIndex(int index) {
		Category result = waypoint;
		if (index >= 0 && index < routes.size())
			result = routes.elementAt(index);
		return result;
	}

	/**
	 * Returns the camera category's id, which is 3 as created here.
	 */
	public int getDefaultId() {
		return camera.getId();
	}

	/**
	 * Construction order fixes list order, which in turn drives getVisibleIds, byIndex and the
	 * picker built from getCategories. waypointOther goes into allPois only, so findById finds it
	 * but getCategories omits it.
	 */
	private void createCategories() {
		allPois = new ObjectList<Category>();
		categories = new ObjectList<Category>();
		routes = new ObjectList<Category>();
		waypoint = new Category(allPois, categories, 4, StringTable.f0,
				"poi_wp.svg");
		waypointFlag = new Category(allPois, categories, 5, StringTable.h0,
				"poi_wp.svg");
		camera = new Category(allPois, categories, 3, StringTable.i0,
				"poi_cam.svg");
		waypointOther = new Category(allPois, null, 6, StringTable.g0,
				"poi_wp.svg");
		// Peak is the only entry given group 2; all the others keep group 0.
		peak = new Category(allPois, categories, 10001, StringTable.j0,
				"poi_peak.svg", true, 1,false,2);
		hut = new Category(allPois, categories, 10002, StringTable.k0,
				"poi_hut.svg", true);
		// City gets level Integer.MAX_VALUE and town gets 5, while every other entry keeps 1.
		city = new Category(allPois, categories, 10100, StringTable.l0,
				"poi_city.svg", true, Integer.MAX_VALUE);
		town = new Category(allPois, categories, 10101, StringTable.m0,
				"poi_city.svg", true, 5);
		village = new Category(allPois, categories, 10102, StringTable.n0,
				"poi_village.svg", true);
		hamlet = new Category(allPois, categories, 10103, StringTable.o0,
				"poi_village.svg", true);
		restaurant = new Category(allPois, categories, 10202, StringTable.q0,
				"poi_restaurant.svg");
		fuelStation = new Category(allPois, categories, 10203, StringTable.r0,
				"poi_fuel.svg");
		fastFood = new Category(allPois, categories, 10204, StringTable.s0,
				"poi_fastfood.svg");
		cafe = new Category(allPois, categories, 10205, StringTable.t0,
				"poi_cafe.svg");
		hospital = new Category(allPois, categories, 10206, StringTable.u0,
				"poi_hospital.svg", true);
		pub = new Category(allPois, categories, 10207, StringTable.v0,
				"poi_pub.svg");
		toilet = new Category(allPois, categories, 10208, StringTable.x0,
				"poi_toilet.svg");
		atm = new Category(allPois, categories, 10209, StringTable.y0,
				"poi_atm.svg");
		bar = new Category(allPois, categories, 10210, StringTable.z0,
				"poi_pub.svg");
		busStop = new Category(allPois, categories, 10211, StringTable.w0,
				"poi_bus.svg");
		theater = new Category(allPois, categories, 10212, StringTable.A0,
				"poi_theater.svg");
		cinema = new Category(allPois, categories, 10213, StringTable.B0,
				"poi_cinema.svg");
		nightclub = new Category(allPois, categories, 10214, StringTable.C0,
				"poi_nightclub.svg");
		beerGarden = new Category(allPois, categories, 10215, StringTable.D0,
				"poi_beergarden.svg");
		iceCream = new Category(allPois, categories, 10216, StringTable.E0,
				"poi_icecream.svg");
		taxi = new Category(allPois, categories, 10217, StringTable.F0,
				"poi_taxi.svg");

		// Route entries go into routes instead of categories, so byIndex 0 is hiking, 1 is
		// mountainBiking, and so on in this order; those from 1304 on are held in no field and are
		// reachable only through routes and findById.
		hiking = new Category(allPois, routes, 1301, StringTable.H0,
				"wandern.svg");
		mountainBiking = new Category(allPois, routes, 1302, StringTable.I0,
				"mtb.svg");
		cycling = new Category(allPois, routes, 1303, StringTable.J0,
				"rad.svg");
		new Category(allPois, routes, 1304, StringTable.K0, "ski.svg");
		new Category(allPois, routes, 1305, StringTable.L0, "walking.svg");
		new Category(allPois, routes, 1306, StringTable.M0, "reiten.svg");
		new Category(allPois, routes, 1307, StringTable.N0, "rodeln.svg");
		new Category(allPois, routes, 1308, StringTable.O0, "sschuh.svg");
		new Category(allPois, routes, 1309, StringTable.P0, "board.svg");
		new Category(allPois, routes, 1310, StringTable.Q0, "klettern.svg");
		new Category(allPois, routes, 1311, StringTable.R0, "klettersteig.svg");
	}

	public ObjectList<Category> getCategories() {
		return categories;
	}

	public Category camera;

	public Category waypoint;
	public Category waypointFlag;
	public Category waypointOther;

	public Category peak;
	public Category hut;
	public Category city;
	public Category village;

	public Category restaurant;
	public Category toilet;
	public Category atm;
	public Category hospital;
	public Category fuelStation;
	public Category pub;
	public Category bar;
	public Category cafe;
	public Category fastFood;

	public Category hiking;
	public Category mountainBiking;
	public Category cycling;

	public Category theater;
	public Category cinema;
	public Category nightclub;
	public Category beerGarden;
	public Category iceCream;
	public Category taxi;
	public Category busStop;

	public Category town;
	public Category hamlet;

	public String formatText(String strTemplate) {
		return formatter.expandBraces(strTemplate);
	}

	private TextUtils2 formatter;
	private ObjectList<Category> categories;
	/**
	 * Filled by findById on its first use; null until then.
	 */
	private HashMap<Integer, Category> byId;
	private ObjectList<Category> allPois;
	public static PoiCategoryRegistry instance;
	/**
	 * Filled by getVisibleIds on its first use; null until then.
	 */
	private int[] visibleIds;
	private ObjectList<Category> routes;

}
