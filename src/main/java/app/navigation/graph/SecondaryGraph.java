/*
 * Plots TrackStatistics.speedArray over the track points as a black series labelled with
 * StringTable.speedKmh.
 */
package app.navigation.graph;

import app.track.Track;
import app.track.TrackPoint;
import app.track.TrackStatistics;
import app.util.ObjectList;
import shared.onyx.lang.StringTable;

public class SecondaryGraph extends ElevationSeries
{
	public SecondaryGraph(Track data)
	{super(data, StringTable.speedKmh);
	 this.color= 0x000000;
	}

	@Override
	public float[] extractValues(ObjectList<TrackPoint> points)
	{return TrackStatistics.speedArray(points);
	}
}
