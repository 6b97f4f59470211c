/*
 * Named navigation entry with labels, a description, a Playable for its settings and a parent
 * link. Each constructed node is added to two static indexes, a list of all nodes and a map by
 * key. Nothing here removes entries from either index.
 */
package app.nav;

import java.util.HashMap;

import app.sound.Playable;
import app.util.ObjectList;

public class NavNode {
	private static ObjectList<NavNode> allNodes = new ObjectList<NavNode>();
	private static HashMap<String, NavNode> nodesByKey = new HashMap<String, NavNode>();

	private String key;
	private String label;
	private String shortLabel;
	private String description;
	
	private NavNode parent;
	private Playable settings;

	public NavNode(String key, String label, String shortLabel, String description, Playable settings, NavNode parent) {
		this.key = key;
		this.label = label;
		this.shortLabel = shortLabel;
		this.description = description;
		this.parent = parent;
		if (parent != null) {
			parent.parent = this;
		}
		this.settings = settings;
		
		allNodes.add(this);
		// A repeated key replaces the map entry, but both nodes stay in allNodes; findByKey
		// returns null for an unknown key.
		nodesByKey.put(key, this);
	}
	
	public static ObjectList<NavNode> getAll() {
		return allNodes;
	}
	
	public static NavNode findByKey(String key) {
		return nodesByKey.get(key);
	}

	public String getShortLabel() {
		return shortLabel;
	}
	
	public String getKey() {
		return key;
	}

	public NavNode getParent() {
		return parent;
	}

	public String getLabel() {
		return label;
	}

	public String getDescription() {
		return description;
	}
	
	public Playable getSettings() {
		return settings;
	}
}
