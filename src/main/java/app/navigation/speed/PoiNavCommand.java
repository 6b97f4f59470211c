/*
 * Exposes a POI with a navigation command type as a navigation source, whose nearest lookups are
 * speed checks by its own SpeedTracker. The public constructor stores the type key in the POI's
 * "NavCommand.TypeId" tag. fromPoi reads it back and rebuilds the command without rewriting the
 * tag.
 */
package app.navigation.speed;

import app.geo.Coordinate;
import app.log2.Log2;
import app.nav.NavDefaults;
import app.nav.NavNode;
import app.nav.NavSnapshot;
import app.nav.NavSource;
import app.poi.Poi;

public class PoiNavCommand implements NavSource {

	private Poi poi;
	private NavNode navType;
	private SpeedTracker tracker;
	
	public PoiNavCommand (NavNode navCommandType, Poi poi)
	{
		this (navCommandType, poi, true);
	}
	
	/**
	 * Returns null when the tag is absent, holds null, or names no known type; the last two cases
	 * are logged.
	 */
	public static NavSource fromPoi (Poi poi) {
		if (poi.getTags().has("NavCommand.TypeId")) {
			String navCommandTypeId = poi.getTags().getString("NavCommand.TypeId");
			if (navCommandTypeId == null) {
				Log2.error("navCommandTypeId ist null? for Poi: " + poi);
				return null;
			}
			NavNode navCommandType = NavNode.findByKey(navCommandTypeId);
			
			if (navCommandType == null) {
				Log2.error("navCommandType \"" + navCommandTypeId +  "\" not found! for Poi: " + poi);
				return null;
			}
			
			return new PoiNavCommand (navCommandType, poi, false);
		}
		return null;
	}
	
	/**
	 * @see #fromPoi(Poi)
	 */
	private PoiNavCommand (NavNode navType, Poi poi, boolean writePoi)
	{
		tracker = new SpeedTracker (NavDefaults.getDefaults().getDefaults());
		this.poi = poi;
		this.navType = navType;
		if (writePoi) {
			if (poi.getTags().has("NavCommand.TypeId")) {
				poi.getTags().put("NavCommand.TypeId", null);
			}
			poi.getTags().put("NavCommand.TypeId", navType.getKey());
		}
	}

	@Override
	public NavNode getRootNode ()
	{
		return navType;
	}
	
	@Override
	public NavSnapshot findNearest (Coordinate pos)
	{
		// Each call passes the current wall-clock time, so the tracker's speeds come from the real
		// intervals between calls.
		return tracker.check(System.currentTimeMillis(), pos, poi);
	}
}
