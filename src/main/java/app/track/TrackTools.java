/*
 * Static helpers that rework a track's elevation profile and statistics, thin its recorded points,
 * and build or alter track file paths. interpolatePoints rescales each point's altitude2 along
 * successive profile segments and can pack distance/altitude samples into the track's recentPoints
 * list. updateStatsWithTolerance simplifies the profile in groups chosen by computeGroupSizes and
 * then recomputes ascent and descent. filterSpeedOutliers and removeCollinearPoint prune the
 * newest recorded points, and removeCollinearPoint keeps static state across calls.
 * nearestProjection combines findNearestIndex and projectOntoSegment to snap a coordinate onto the
 * track.
 */
package app.track;

import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.Set;

import app.airspace.GeoUtils;
import app.airspace.MapView;
import app.archive.FileOperation;
import app.profile.ActivityType;
import app.geo.Coordinate;
import app.util.DateUtils;
import app.util.MathUtil;
import app.util.MessageException;
import app.util.ObjectList;
import app.util.TextUtils2;

import shared.onyx.lang.StringTable;

/**
 * Helper routines for tracks, their points and their elevation profiles.
 */
public class TrackTools 
{

 	/**
 	 * Number of middle points removeCollinearPoint has removed in the current run of collinear
 	 * points; reset to 0 when a run ends or reaches 10.
 	 */
 	protected static int recentCount;
 	/**
 	 * Points removed in the current run, at indexes 0 to recentCount-1; shared by every caller, so
 	 * a call on another list still compares against points left from the previous one.
 	 */
 	protected static TrackPoint[] recentPoints;

	static {
 		// Ten slots match the cap of 10 that removeCollinearPoint checks before writing
 		// recentPoints[recentCount++].
 		recentPoints = new TrackPoint[10];
	}


  public static void resetWithEvent(Track t, ActivityType type)
  {
    // The activity type is set before the save with argument 4, so that save sees the new type.
    t.setActivityType(type);
    t.save(4);
  }

  public static void checkMode(int mode)
    throws MessageException
  {
    // Only modes 1 and 2 pass; any other value raises a MessageException carrying the mode as
    // text.
    switch (mode)
    {
      case 1:
      case 2:
        return;
      default:
        throw new MessageException(StringTable.UNSUPPORTED_MODE, String.valueOf(mode));
    }
  }

  public static void applyResult(TrackPoint lastP, MapView mapView, int[] pts)
  {       
    // Does nothing unless both view and point exist; pts must hold at least two ints, whose first
    // two entries after transform become the point's screen position.
    if (mapView != null) 
    {
      if (lastP != null) 
      {
        mapView.transform(lastP, pts);
        lastP.screenX = pts[0];
        lastP.screenY = pts[1];
      }
    }
  }

  /**
   * Rescales the point distances along the profile and, if requested,
   * records packed distance/altitude samples in the track.
   */
  public static void interpolatePoints(Track t, boolean add)
  {
		ObjectList<TrackPoint> points = t.getPoints();
		ObjectList<ProfilePoint> profile = t.data.lines;
		int pointCount = points.size();
		int profileCount = profile.size();
		
    // Needs at least two profile points and two track points; otherwise the track is left
    // unchanged.
    if (profileCount > 1 && pointCount > 1)
    {
			Object[] ppoints = points.getArray();
      Object[] pref = profile.getArray();
			TrackPoint point = (TrackPoint)ppoints[0];

			if (add)
			{
				// Packed samples go to the track's own recentPoints list, not this class's static
				// array.
				ObjectList packed = t.recentPoints;
				if (packed != null)
					packed.clear();
			}

			// The first segment starts from the first point's altitude2 and altitude.
			ProfilePoint lastProf = new ProfilePoint(point.altitude2, point.getAltitude());

			int pointsProcessed = 0;
			int samePoints = 0;
			float profileOffset = 0;
			int lastAPSAvedPercent = 0;
			int lastAPSAvedAlt = 0;

      for (int j = 1; j < profileCount; j++)
      {
				ProfilePoint prof = (ProfilePoint)pref[j];
						
				// Skips points whose altitude2 is below the truncated profile distance; the first
				// point at or beyond it closes the segment, so points samePoints..pointsProcessed
				// form that segment.
				while (pointsProcessed < pointCount)
				{
				  point = (TrackPoint) ppoints[pointsProcessed];
				  float profDistance = prof.distance;
				  if ((int) profDistance > point.altitude2)
				  {
				    pointsProcessed++;
				    continue;
				  }

					// interpolate in segment
					float slopeFactor = profDistance > 0 ? prof.slopeTo(lastProf)
						: 1.0f;

					// Each point in the segment is stretched about the segment's first altitude2
					// by slopeFactor and then moved by the shifts of earlier segments: start 100,
					// old 150, factor 1.2 and offset 10 give end 160 and a stored 170, and shift
					// keeps the last point's change of 10 for the next segment.
					point = (TrackPoint) ppoints[samePoints];
					float startAlt2 = point.altitude2;
					float shift = 0;

				  for (; samePoints <= pointsProcessed && samePoints < pointCount; samePoints++)
				  {
				    point = (TrackPoint) ppoints[samePoints];
						int oldAlt2 = point.altitude2;
						float endAlt2 = (oldAlt2 - startAlt2) * slopeFactor + startAlt2;
						shift = endAlt2 - oldAlt2;

						point.altitude2 = (int) endAlt2 + (int) profileOffset;
						int p = (int) point.getAltitude();
																
						// Negative altitudes become 0, which keeps them out of the samples because
						// every append needs p > 0.
						if (p < 0)
							p = 0;

						// A sample is packed only when altitude differs by at least 5 from the
						// last packed one and altitude2 exceeds the last packed altitude2: after
						// (400, 120), a point (420, 123) is skipped and (440, 126) is saved.
						if (add && (point.altitude2 != 0) && (p > 0))
						{
						  int ch = MathUtil.absInt(p - lastAPSAvedPercent);
						  if (ch >= 5)
						  {
						    int alt2 = point.altitude2;
						    // only add a sample after a change of at least 5 and at a larger distance
						    if (lastAPSAvedAlt < alt2)
						    {
						  	  t.recentPoints.append(new Integer(packPoint(alt2, p)));
						  	  lastAPSAvedPercent = p;
						  	  lastAPSAvedAlt = alt2;
						    }
							}   
						}
					  else if (add && (point.altitude2 == 0) && (t.recentPoints.size() == 0) && (p > 0))
	           t.recentPoints.append(new Integer(packPoint(point.altitude2, p)));
	      	}
					profileOffset += shift;
					// The next segment starts after the point that closed this one, and the break
					// moves to the next profile point, so each profile point closes at most one
					// segment.
					samePoints = pointsProcessed + 1;
					pointsProcessed = samePoints;
				  lastProf = prof;
				  break;
				}
			}                                                

    	// Total distance becomes the altitude2 of the last point the loops touched, and a closing
    	// sample records it with that point's altitude.
    	if (point != null)
    	{
        t.stats.totalDistance = point.altitude2;               		

        if (add)
			    t.recentPoints.append(new Integer(packPoint(t.stats.totalDistance, point.getAltitude())));
    	}
    }
  }

  /**
   * Filter acceptable points, from speed spikes etc.
   */
  public static void filterSpeedOutliers(TrackRecorder imager)
  {
    // Threshold compared against distance per millisecond between the two newest points.
    double mxdis = (double)70;
    int size = imager.points.size();

    if (size > 1)
    {
			TrackPoint lpt = imager.points.elementAt(size - 1);       
	    TrackPoint lp2t = imager.points.elementAt(size - 2);   
			// Points carrying fields are never judged here, and this return leaves status
			// unchanged.
			if ((lpt.hasFields()) || (lp2t.hasFields())) return;

			// Without two positive timestamps time_ms is 0, so speedMS stays the raw distance
			// between the points.
			long time_ms = (lpt.time > 0 && lp2t.time > 0)?lpt.time-lp2t.time:0;
      double speedMS = lpt.distanceTo((Coordinate) lp2t);
      if (time_ms > 0)
        speedMS /= (double)time_ms;

      // Identical consecutive positions return without incrementing status.
      if (speedMS == 0) 
        return;

     	// A spike is a speed over 70, or over 40 right after a stored speed above 70.
     	if (speedMS > mxdis || ((imager.scale > mxdis) && (speedMS > 40)))
      {
        // While status is below 5, status+1 points are removed; with more than 5 points, size 8
        // and status 2 remove indexes 6, 5 and 4 in turn, keeping the newest, while with 5 or
        // fewer the newest goes first. From status 5 on the spike is only stored in scale, and
        // either way status restarts at 1.
        if (imager.status < 5)
        {
          // remove the last few points
	  	    for (int i = 1; i <= imager.status + 1; i++)
					{
		  	    int p;
    
		  	    p = size > 5 ? (size - 1 - i) : 
						(size - i);
    
		  	    if (p < 0 || imager.points.elementAt(p).hasFields()) 
      				continue;
			
						imager.selectedIndex = -1;
		  	    imager.points.removeAt(p);
	  	  	}
        }
        else
          imager.scale = speedMS;
        
				imager.status = 1;
        return;
	    }
			imager.scale = speedMS;
    }

    // Also reached with fewer than two points, so status counts calls since the last spike.
    imager.status++;
  }

  public static String timestampForFile()
  {
    StringBuffer sb = new StringBuffer(DateUtils.formatIsoDateTime(new Date()));

    // Colons in the ISO date-time become underscores, giving a string without colons.
    for (int i = 0; i < sb.length(); i++)
    {
      if (sb.charAt(i) == ':')
        sb.setCharAt(i, '_');
    }
    return (sb.toString());
  }

  /**
   * Pick out the path of the document attached to a track
   * 
   * @param t
   *            the track
   * @return the file path, or null if the track has no attached document
   */
  public static String getDocumentText(Track t)
  {
    String s = null;

    if (t.getAttributes() != null)
    {
      s = t.getAttributes().getString("doc");
      // An empty doc attribute counts as no document; a non-empty one is joined to the track's
      // directory with a trailing slash ensured.
      if (s != null && s.length() > 0)
        s = TextUtils2.ensureTrailingSlash(t.getDirectory()) + s;
      else
        s = null;
    }

    return (s);
  }
	
	public static String toMirrorPath(String path, boolean mkdir)
	{
		if (path != null)
		{
			// The path is cut at the first '#', or else at the last '.': /a/b/run#2.trk becomes
			// /a/b/run and then /a/b/.mirror/run, while a path already containing .mirror is only
			// cut.
			int refIndex = path.indexOf("#");
			int extIndex = path.lastIndexOf(".");
			path = (refIndex != -1) ? path.substring(0, refIndex) : path.substring(0, extIndex);
			if (!path.contains(".mirror"))
			{
				int dirIndex = path.lastIndexOf((int)'/');
				if (dirIndex != -1)
				{
					int end = dirIndex + 1;
					String dir = path.substring(0, end);
					if (mkdir)
					{
						// With mkdir, FileOperation.createFile is called on the .mirror entry
						// beside the file before the path is built.
						FileOperation.createFile(dir + ".mirror");
					}
					path = dir + ".mirror/" + path.substring(end);
				}
			}
		}
		return path;
	}
	
	public static int findNearestIndex(Coordinate coord, ObjectList<TrackPoint> track)
	{
		int count = track.size();
		Object[] points = track.getArray();
		int restNearest = -1;
					
		// Returns -1 for a null coordinate or fewer than two points; negative distances are
		// skipped, and the first of equally near points wins.
		if ((count > 1) && (coord != null))
		{
			double restNearestDistance = Double.MAX_VALUE;
			
			for (int i = 0; i < count; i++)
			{
				TrackPoint tp = (TrackPoint)points[i];
				double distance = coord.distanceTo(tp);
				if ((distance >= 0) && (distance < restNearestDistance))
				{
					restNearestDistance = distance;
					restNearest = i;
				}
			}
		}	
		
		return restNearest;	
	}
	
	public static Coordinate projectOntoSegment(Coordinate pt0, Coordinate uv0, Coordinate uv1, Coordinate uv2)
	{
		Vector2 restPt;
    Vector2 pt = new Vector2(pt0);
    Vector2 uc = new Vector2(uv1);

		Vector2 prevCloser;
		// With one neighbour missing the other is used; with both present, the neighbour whose
		// segment to uv1 lies nearer the point is chosen.
		if (uv0 == null)
			prevCloser = new Vector2(uv2);
		else if (uv2 == null)
			prevCloser = new Vector2(uv0);
		else
		{
		  Vector2 uc_prev = new Vector2(uv0);
		  Vector2 uc_next = new Vector2(uv2);
    	double distPrev = pt.segmentDistanceSquared(uc_prev, uc);
    	double distNext = pt.segmentDistanceSquared(uc, uc_next);
			prevCloser = (distPrev < distNext) ? uc_prev : uc_next;
		}
		
		// direction vector from point on track
		Vector2 pointTrackV = prevCloser.subtract(uc);
		// new direction to actual point from current point		
		Vector2 pointUserTrackV = pt.subtract(uc);
		
		// Ok, we want to project the user point onto this vector, so its like P = U + a(V)
    // We want |V'(U-P)|=|µ| to be minimized. We project back to the vector. a = (V'U)/|V|^2
    // a is the position on the vector, with 1 = 100%

		double len = pointTrackV.lengthSquared();
    // Example: uv1 at (0,0), chosen neighbour (10,0) and point (4,3) give len 100, dot 40 and pos
    // 0.4, so the result is (4,0); a point at (-2,5) gives pos -0.2, clamped to 0, so uv1 itself.
    double dot = pointTrackV.dot(pointUserTrackV);
		// how much to project
		double pos = (len > 0) ? dot / len : 0;
		// clamp to extent
		pos = Math.min(Math.max(pos, 0), 1);
		
		// add back to nearest point
		Vector2 restPt2 = uc.add(pointTrackV.scale(pos));
		restPt = restPt2;
		
		// Vector2 holds longitude in x and latitude in y, so y is passed first.
		return new Coordinate(restPt.y, restPt.x, 0);
	}

  public static Coordinate nearestProjection(Coordinate coord, ObjectList<TrackPoint> track, int[] in)
  {
	  Coordinate restPt = null;

		// findNearestIndex finds an index only in a list of at least two points, so the nearest
		// point always has a neighbour to form a segment.
		int restNearest = findNearestIndex(coord, track);
						
		if (restNearest != -1)
		{
			int count = track.size();
			Object[] points = track.getArray();
			
			Coordinate uv0 = null;
			Coordinate uv2 = null;
			
			// When given, in receives the nearest point's index.
			if (in != null)
				in[0] = restNearest;
					
			Coordinate uc = (TrackPoint)points[restNearest];
			
			int pi = restNearest - 1;
			if (pi >= 0)		
				uv0 = (TrackPoint)points[pi];
						
			int ni = restNearest + 1;
			if (ni < count)		
				uv2 = (TrackPoint)points[ni];
			
			restPt = projectOntoSegment(coord, uv0, uc, uv2);
		}
		return restPt;	
  }

  public static String stripMirror(String path)
  {
    if (path != null)
    {
      // Every .mirror/ segment is removed before the cut: /a/.mirror/run#1.trk gives /a/run#1.trk
      // and then /a/run.
      path = path.replace(".mirror/", "");
  		int refIndex = path.indexOf("#");
      int extIndex = path.lastIndexOf(".");
      path = (refIndex != -1) ? path.substring(0, refIndex) : path.substring(0, extIndex);
    }
    return path;
  }

  /**
   * Marks the profile indexes where distance first exceeds each next multiple of baseline. Each
   * mark gets a group size from the largest altitude deviation since the previous mark: below 100
   * gives 10, below 500 gives 25, otherwise 30.
   */
  public static Hashtable<Integer, Integer> computeGroupSizes(Track t, int baseline)
  {
    ObjectList<ProfilePoint> profile = t.data.lines;
    Hashtable<Integer, Integer> map = new Hashtable<Integer, Integer>();
  
    int profileSize = profile.size();
    ProfilePoint prof;    
    float lastAltitude = profile.get(0).altitude;
    int minPnt = baseline;
    int startProcessed = 0;
    int groupSize = 30;
    int deviationSince = 0;
    
    for (int i = 0; i < profileSize; i++) 
    { 
      prof = profile.get(i);
      float currentAltitude = prof.altitude;
      
      if (prof.distance > minPnt) 
      {  
        if (deviationSince < 100)
        	groupSize = 10;
        else if (deviationSince < 500)
        	groupSize = 25;
        else
        	groupSize = 30;
                 
        // When a mark repeats the previous mark's group size, the previous key is dropped so both
        // stretches merge; index 0 is never dropped.
        if ((startProcessed > 0) && (map.get(startProcessed) == groupSize))
          map.remove(startProcessed);
                  
        map.put(i, groupSize);        
        
        // minPnt advances one baseline per mark even after a jump: with baseline 1000, distances
        // 900, 2500 and 2600 mark 2500 (next 2000) and then 2600 (next 3000).
        minPnt += baseline;
        startProcessed = i;
        lastAltitude = currentAltitude;
        deviationSince = 0;
      }
      else
      {
        int deviation = MathUtil.absInt((int)(lastAltitude - currentAltitude));
        if (deviation > deviationSince)
        {
          deviationSince = deviation;
        }
      } 
    }
    // The last index closes the final group with the latest group size unless it was just marked.
    if (startProcessed < profileSize-1)  
    	map.put(profileSize-1, groupSize);
      
    return map;
  }
  
  public static String incrementTrackIndex(String path)
  { 
    if (path != null)
    {
      int refIndex = path.lastIndexOf("#"); 
      int extIndex = path.lastIndexOf(".");
      // Without a '#' the extension is replaced by #1.trk, so run.gpx gives run#1.trk; a path
      // without '.' is returned unchanged.
      if (refIndex == -1 || extIndex == -1)
      {
        if (extIndex != -1)
          path = path.substring(0, extIndex) + "#1.trk";
      }
      else if (extIndex > refIndex)
      {
        if (extIndex - refIndex < 3)  // only a single-character index is incremented
        {
          try
          {
            // run#3.trk gives run#4.trk; a non-numeric index such as run#x.trk throws, is printed,
            // and leaves the path unchanged.
            String num = path.substring(refIndex + 1, extIndex).trim();
            int index = Integer.valueOf(num).intValue();
            index++;
            return path.substring(0, refIndex) + "#" + (index) + ".trk";        
          }
          catch (Exception e)
          {
            e.printStackTrace();
          }        
        }
      }
    }
    return path;
  }

  public static PointFilter chooseFormat(Track track, boolean add)
  {
    // Point filtering is disabled only when adding to a track with an attached document.
    if (add)
    {
      if (TrackTools.hasDocument(track)) 
        return PointFilter.DISABLED;
    }    
    return PointFilter.ENABLED;
  }
  
  public static boolean hasDocument(Track t)
  {
    return (getDocumentText(t) != null);
  }

	public static boolean removeCollinearPoint(ObjectList<TrackPoint> points)
	{	
			Object[] pts = points.getArray();

			int h = points.size()-1;
			// Needs at least four points; after 10 removals in a row the count resets and this
			// call keeps the middle point, which bounds each run.
			if (h < 3 || recentCount == 10) {recentCount = 0; return false;}

			TrackPoint p1 = (TrackPoint)pts[h-2];      
			TrackPoint p2 = (TrackPoint)pts[h-1];

			TrackPoint p3 = (TrackPoint)pts[h];
			
			double d = GeoUtils.pointDistance(p1, p2, p3);

			if (d < 0.00001)    
			{
				// Every point already removed in this run must still lie within tolerance of the
				// new p1-p3 line, so a slow curve is not flattened step by step; otherwise the run
				// ends and p2 stays.
				if (recentCount != 10)
					for (int i = 0; i < recentCount; i++) 
							if (GeoUtils.pointDistance(p1, recentPoints[i], p3) >= 0.00001) {recentCount = 0; return false;}
				// A collinear point with fields is kept, and the run count is left as it was.
				if (!p2.hasFields())
				{
					points.removeItem(p2);

					recentPoints[recentCount++] = p2;
					return true;
				}
			} 
			else 
				recentCount = 0;
			return false;
	}

	public static void renameWithStats(Track t, boolean explicit)
	{
    String n = t.getName();
		// Only names ending in trk with totalDistance above 10 are renamed; explicit requests skip
		// names that already carry a '#'.
		if (n.endsWith("trk") && t.stats.totalDistance > 10)        
		{         
    	int start = n.indexOf('#');
    	int ext = n.lastIndexOf('.');
    	if (start != -1 && explicit)
    		return;
  
  		if (start == -1)
  			start = ext;
  		if (start == -1)
  			return;
  		
      String base = n.substring(0, start);    
      String suff = n.substring(ext);
  				
      int j = base.lastIndexOf('/');        
      if (j == -1)
       	return;
      
      String fileBase = base.substring(j + 1);    
      int dt = (int) t.stats.getDuration();
      int ss = (dt / 60) % 60;
      int mm = (dt / 60) / 60;
      float v = t.stats.totalDistance;         

      // totalDistance 12345, ascent 300 and duration 5400 yield #12km34#300m#1h30 plus the
      // extension; (int)v binds before the division, ss is dt/60 mod 60, and mm is dt/3600.
      String c = "#"+(int)v / 1000 + "km" + (int)v % 1000 / 10+
				"#"+(int)t.stats.ascent+"m"+
				"#"+mm+"h"+ss+suff;		
			n = fileBase + c;
  
      // The track keeps its old name if the rename throws.
      try
      {      
        FileOperation.renameTo(t.getName(), n);
        t.setName(base + c);
      }
      catch (Exception ignored)
      {
      }      
    }
  }
	
	/**
	 * Inverse of typeFromName for codes 1 to 3.
	 */
	public static String typeName(int type)
	{
		switch (type)
		{
			case 2:
				return "[track]";
			case 1:
				return "[points]";
			case 3:
				return "[track][handmade]";
			default:
				throw new IllegalArgumentException(TextUtils2.substitute(StringTable.UNKNOWN_TRACK_TYPE,
						new String[] { String.valueOf(type) }));
		}
	}
		
	public static void updateStats(Track t)
	{
		// Uses 1000 as the baseline distance between group marks.
		updateStatsWithTolerance(t, 1000);
	}
	
 	public static void updateStatsWithTolerance(Track t, int tolerance)
	{
		// Nothing is recomputed unless the track allows saving.
		if (t.isSaveAllowed())
		{
			t.getPoints();
			ObjectList<ProfilePoint> profile = t.data.lines;		
			int profileSize = profile.size();
			
			if (profileSize > 1)
			{			
				ProfilePoint startPoint = profile.first();
				ProfilePoint endPoint = profile.last();
	
				// Large profiles are simplified group by group, each range ending at a sorted key
				// from computeGroupSizes and using that key's group size; segmented tracks keep
				// their profile.
				if (profileSize > 20 && !t.segmented)
				{
					Hashtable<Integer, Integer> map = computeGroupSizes(t, tolerance);
					ObjectList<ProfilePoint> newProfile = new ObjectList<ProfilePoint>();
					Set set = map.keySet();
					Integer[] keys = (Integer[])set.toArray(new Integer[set.size()]);
					Arrays.sort(keys);
					int j = 0;
					for (int i = 0; i < keys.length; i++)
					{
						int pos = keys[i].intValue();
						int groupSize = map.get(keys[i]).intValue();
						ObjectList<ProfilePoint> sourceGroup = profile.range(j, pos);
						ObjectList<ProfilePoint> simpleGroup = PathSimplifier.simplify(groupSize, sourceGroup);
						newProfile.addAll(simpleGroup);
						j = pos + 1;             
					}
					
					t.data.lines = newProfile;         
				}
				
				// These inserts go to t.data.lines, so a profile replaced above also gets
				// these endpoints.
				t.data.lines.insertAt(new ProfilePoint(0.0f, startPoint.altitude), 0);
				t.data.lines.append(new ProfilePoint(t.stats.totalDistance, endPoint.altitude));
				
				// climb and descent are recalculated from the profile
				t.stats.ascent = 0;
				t.stats.descent = 0;           
				
				int count = t.data.lines.size();
				Object[] pref = t.data.lines.getArray(); 
				
				ProfilePoint prof;
				float altDif;
				// Climb and descent are taken from the original list's first altitude, but are
				// summed over t.data.lines.
				float lastDefinedAltitude = profile.elementAt(0).altitude;
				
				// Example: altitudes 100, 120, 110 add 20 to ascent and 10 to descent.
				for (int j = 1; j < count; j++)
				{
					prof = (ProfilePoint)pref[j];
					altDif = prof.altitude - lastDefinedAltitude;     
					if (altDif < 0)      
						t.stats.descent += -1f*altDif;
					if (altDif > 0)      
						t.stats.ascent += altDif;
					lastDefinedAltitude = prof.altitude;
				}
			}
		}		
	}
	
	/**
	 * Compute type from file name of track
	 */
	public static int typeFromName(String name)
	{
		// The handmade prefix is tested first because it also starts with [track.
		if (name.startsWith("[track][handmade]"))
			return 3;
		else if (name.startsWith("[track"))
			return 2;
		else if (name.startsWith("[points"))
			return 1;
		else
			throw new RuntimeException(TextUtils2.substitute(StringTable.UNKNOWN_TRACK_NAME, new String[] { name }));
	}

	/**
	 * Packs a distance and an altitude into one int.
	 * @param distance stored in units of 4 in the lower 18 bits
	 * @param altitude stored in the upper 14 bits
	 */
	public static int packPoint(float distance, float altitude)
			{
				// Distance 1000 and altitude 300 give 250 | (300 << 18); distances from 1048576 on
				// wrap in the 18-bit field.
				int slimd = (int) distance / 4;
				int al = (int) altitude << 18;
				return (slimd & 0x3FFFF | al);
			}

	public static void copyPoints(Track a, Track b)
	{
		// a stays locked while its points are read and is released in finally even if appendFix
		// throws.
		a.beginAccess();
		try
		{
			ObjectList<TrackPoint> points = a.getPoints();
			Object[] objps = points.getArray();
			int count = points.size();
			for (int i = 0; i < count; i++)
				b.appendFix((TrackPoint)objps[i]);
		}
		finally
		{
			a.releaseAccess();
		}
	}

}
