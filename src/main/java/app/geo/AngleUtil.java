/*
 * Gives the shorter gap between two degree headings, e.g. 350 and 10 give 20.
 */
package app.geo;

public class AngleUtil
{

	public static int angularDistance(int heading1, int heading2)
	{
		final int diff = heading1 - heading2;
		final int absDiff = (diff < 0) ? diff * -1 : diff;

		if (absDiff > 180)
			return 360 - absDiff;

		return absDiff;
	}
}
