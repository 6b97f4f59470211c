/*
 * Holds one elevation-profile sample as a public distance/altitude pair. It measures between
 * samples by treating both fields as plane coordinates, so distance and altitude mix in one
 * Euclidean length.
 */
package app.track;

/**
 * A point of an elevation profile: distance along the track and altitude
 */
public class ProfilePoint
{
	public float distance;
	public float altitude;

	public ProfilePoint(float d, float a)
	{
		this.distance = d;
		this.altitude = a;
	}
	
	public float distanceSquared(ProfilePoint pt)
	{
		return (this.distance-pt.distance)*(this.distance-pt.distance)
			+ (this.altitude-pt.altitude)*(this.altitude-pt.altitude);
	}
	
	public float distance(ProfilePoint pt)
	{
		float xDiff = this.distance-pt.distance;
		float yDiff = this.altitude-pt.altitude;
		return (float)Math.sqrt(xDiff*xDiff+yDiff*yDiff);
	}
	
	/**
	 * Divides the Euclidean length to prf by the signed distance difference: from (0,0) to (3,4)
	 * this gives 5/-3, and equal distances give 0 instead of dividing by zero.
	 */
	public float slopeTo(ProfilePoint prf)
	{
		float d = distance(prf);
		float x = this.distance - prf.distance;	
		return (x != 0) ? d/x : 0;
	}
	
	public boolean equals(Object obj)
	{
		// Returns false for any argument that is not a ProfilePoint.
		if (!(obj instanceof ProfilePoint))
			return false;
		ProfilePoint pt = (ProfilePoint)obj;
		return (this.distance == pt.distance) && (this.altitude == pt.altitude);
	}
	
	/**
	 * Truncates both fields to int before the XOR, so points that equals treats as the same always
	 * share a hash.
	 */
	public int hashCode()
	{		
		int fc = (int)distance;
		int sc = (int)altitude;
		return fc ^ sc;
	}

	public String toString()
	{		
		return distance+":"+altitude;
	}
}
