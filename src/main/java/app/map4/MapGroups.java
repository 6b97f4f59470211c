/*
 * Keeps a table from map name to group name, stores it as one string under the maps_group property
 * and rebuilds it from that string. assign, replaceGroups, removeGroup and removeMap change the
 * table and then call save, which serializes it and ignores any exception. parseGroups reads and
 * serialize writes the same format: groups separated by semicolons, each a comma list whose first
 * token is the group name and whose other tokens are its maps.
 */
package app.map4;

import java.util.Enumeration;
import java.util.Hashtable;

import app.core.PropertyManager;
import app.util.CollectionUtils;
import java.util.StringTokenizer;
import app.util.ObjectList;
import app.util.OptionSpec;

public class MapGroups {
  private static String[] defaultGroups = {"Open Maps", "Inseln Balearen", "Inseln Kanaren"};

  private Hashtable<String, String> groups = new Hashtable<String, String>();

  /**
   * Parses "A,m1,m2;B,m3" into m1->A, m2->A and m3->B. An existing mapping is never overwritten,
   * so the first group that names a map wins. A group token with no maps adds nothing. A Vektor
   * entry mapped to itself is added whenever it is absent, and a null target is replaced by a new
   * table.
   */
  public static Hashtable<String, String> parseGroups(String assignments, Hashtable<String, String> target) {
	if (target == null) {
	  target = new Hashtable<String, String>();
	}
	StringTokenizer tk = new StringTokenizer(assignments, ";");
	while (tk.hasMoreTokens()) {
	  String group = tk.nextToken();
	  StringTokenizer names = new StringTokenizer(group, ",");
	  String groupName = null;
	  while (names.hasMoreTokens()) {
		String map = names.nextToken();
		if (groupName == null) {
		  groupName = map;
		} else {
		  if (!target.containsKey(map)) {
			target.put(map, groupName);
		  }
		}
	  }
	}
	if (!target.containsKey("Vektor")) {
	  target.put("Vektor", "Vektor");
	}
	return target;
  }


  /**
   * Inverts the table into group -> "map,map," buffers, then writes each as "group,maps" with the
   * trailing comma turned into a semicolon, so group A with m1 and m2 gives "A,m1,m2;". Groups
   * come out in Hashtable enumeration order.
   */
  private String serialize() {
	Hashtable<String, StringBuffer> convert = new Hashtable<String, StringBuffer>();
	Enumeration<String> keys = groups.keys();
	while (keys.hasMoreElements()) {
	  String map = keys.nextElement();
	  String groupName = groups.get(map);
	  StringBuffer buffer = convert.get(groupName);
	  if (buffer == null) {
		buffer = new StringBuffer(map).append(',');
		convert.put(groupName, buffer);
	  } else {
		buffer.append(map).append(',');
	  }
	}
	StringBuffer buffer = new StringBuffer();
	Enumeration<String> join = convert.keys();
	while (join.hasMoreElements()) {
	  String group = join.nextElement();
	  StringBuffer mappings = convert.get(group);
	  buffer.append(group).append(',').append(mappings);
	  // replace last comma
	  buffer.setCharAt(buffer.length() - 1, ';');
	}
	return buffer.toString();
  }

  private void loadGroups(String list) {
	groups = parseGroups(list, groups);
  }

  /**
   * Builds a new table without the entries whose group is in names; the input table is not
   * modified.
   */
  private static Hashtable<String, String> excludeNames(Hashtable<String, String> groups, String[] names) {
	Hashtable<String, String> target = new Hashtable<String, String>();
	Enumeration<String> keys = groups.keys();
	while (keys.hasMoreElements()) {
	  String map = keys.nextElement();
	  String group = groups.get(map);
	  if (!CollectionUtils.contains(names, group)) {
		target.put(map, group);
	  }
	}
	return target;
  }

  private void save() {
	try {
	  String mappings = serialize();
	  PropertyManager.getInstance().putString("maps_group", mappings);
	} catch (Exception e) {
	}
  }

  public void assign(String group, String map) {
	groups.put(map, group);
	save();
  }

  /**
   * The default groups' entries are dropped before parsing so that the new assignments can take
   * over those maps, since parseGroups keeps any mapping that already exists.
   */
  public void replaceGroups(String assignments) {
	// drop the entries of the default groups
	groups = excludeNames(groups, defaultGroups);
	loadGroups(assignments);
	save();
  }

  public void removeGroup(String group) {
	Enumeration<String> keys = groups.keys();
	while (keys.hasMoreElements()) {
	  String key = keys.nextElement();
	  // The key enumeration is restarted after each removal because the table changed.
	  if (group.equals(groups.get(key))) {
		groups.remove(key);
		keys = groups.keys();
	  }
	}
	save();
  }

  /**
   * With defaulted set, an unassigned map reports Overlays; otherwise the result is null.
   */
  public String getGroup(String map, boolean defaulted) {
	String group = groups.get(map);
	if (group == null && defaulted) {
	  group = "Overlays";
	}
	return group;
  }

  public void restore() {
	// Writes an empty value for maps_group, then parses whatever the property manager now returns
	// into the existing table. Current entries are kept, because parseGroups never overwrites a
	// mapping.
	PropertyManager.getInstance().putWithCallback("maps_group", "", OptionSpec.INITIALIZED_DEFAULT);
	loadGroups(PropertyManager.getInstance().getString("maps_group"));
  }

  /**
   * Returns each distinct group name once, sorted.
   */
  public ObjectList<String> getGroupNames() {
	ObjectList<String> target = new ObjectList<String>();

	Enumeration<String> e = groups.elements();
	while (e.hasMoreElements()) {
	  String groupName = e.nextElement();
	  if (!target.contains(groupName)) {
		target.append(groupName);
	  }
	}
	target.sort();
	return target;
  }

  public void removeMap(String map) {
	groups.remove(map);
	save();
  }
}
