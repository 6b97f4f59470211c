/*
 * Plots TrackStatistics.cadenceArray over the track points as a red series labelled with
 * StringTable.pulseBpm.
 */
package app.navigation.graph;

import app.track.Track;
import app.track.TrackPoint;
import app.track.TrackStatistics;
import app.util.ObjectList;
import shared.onyx.lang.StringTable;


public class PrimaryGraph extends ElevationSeries
{
	public PrimaryGraph(Track data)
	{super(data, StringTable.pulseBpm);
	 this.color= 0xff0000;
	}

	
	@Override
	public float[] extractValues(ObjectList<TrackPoint> points)
	{
	return TrackStatistics.cadenceArray(points);
	}
}
