/*
 * Holds a static table of ellipsoids, built once in the static initializer, and looks entries up
 * by index or by name.
 */
package app.location2;

public class Ellipsoids
{
	private static Ellipsoid[] mEllipsoids;

	public static Ellipsoid get(int index)
	{
		Ellipsoid result = null;

		// Only index 0 passes this check; any other index returns null instead of throwing.
		if (index>=0 && index<=0)
		{
			result = mEllipsoids[index];
		}

		return result;
	}

	public static Ellipsoid forName(String name)
	{
		Ellipsoid result = null;
		
		// Only "WGS84" in any letter case is accepted, so the stored name "WGS-84" itself would
		// throw.
		if(name.equalsIgnoreCase("WGS84"))
		{
			result = get(0);
		}
		else
		{
			throw new RuntimeException("Unkown Ellipsoid " + name);
		}
		
		return result;
	}

	static
	{
		mEllipsoids = new Ellipsoid[] {
			/*WGS-84*/ new Ellipsoid("WGS-84", 6378137, 0.00669438)
	    };
	}
}
