/*
 * Converts latitude and longitude in degrees to UTM northing, easting, zone number and latitude
 * band. It uses the series expansion of the transverse Mercator projection on the ellipsoid chosen
 * by id.
 */
package app.location2;

public class UtmConverter {
	public static UtmCoordinate toUtm(int ellipsoidId, float latitude, float longitude) {

		LatLon ellipsoid = Ellipsoids.get(ellipsoidId);
		double lat = latitude;
		double lon = longitude;
		// The ellipsoid's latitude field is used as the semi-major axis and its longitude field as
		// the squared eccentricity.
		double a = ellipsoid.latitude;
		double eSquared = ellipsoid.longitude;
		// Brings longitudes above 180 back into range; example: 190 becomes 370, minus 360 is 10,
		// minus 180 gives -170.
		lon += 180;
		lon -= (int)(lon / 360) * 360.0;
		lon -= 180;
		double latRad = Math.PI / 180 * lat;
		double lonRad = Math.PI / 180 * lon;
		// Six-degree zones are counted from 180 W; example: longitude 8.5 gives 188.5 / 6 = 31,
		// plus 1, so zone 32.
		int zoneNumber = (int)((lon + 180) / 6) + 1;
		// Standard UTM exceptions: the widened zone 32 over southwest Norway and the zones 31, 33,
		// 35 and 37 over Svalbard.
		if( lat >= 56.0 && lat < 64.0 && lon >= 3.0 && lon < 12.0 ) {
			zoneNumber = 32;
		}
		if( lat >= 72.0 && lat < 84.0 ) {
			if( lon >= 0.0 && lon < 9.0 ) {
				zoneNumber = 31;
			}
			else if( lon >= 9.0 && lon < 21.0 ) {
				zoneNumber = 33;
			}
			else if( lon >= 21.0 && lon < 33.0 ) {
				zoneNumber = 35;
			}
			else if( lon >= 33.0 && lon < 42.0 ) {
				zoneNumber = 37;
			}
		}
		// Central meridian of the zone; zone 32 gives 31 * 6 - 180 + 3 = 9 degrees.
		double longOrigin = (zoneNumber - 1) * 6 - 180 + 3;
		double longOriginRad = longOrigin * (Math.PI / 180);

		double ePrimeSquared = (eSquared) / (1 - eSquared);
		double N = a / Math.sqrt(1 - eSquared * Math.sin(latRad) * Math.sin(latRad));
		double T = Math.tan(latRad) * Math.tan(latRad);
		double C = ePrimeSquared * Math.cos(latRad) * Math.cos(latRad);
		double A = Math.cos(latRad) * (lonRad - longOriginRad);

		double M = a * ((1
				- eSquared / 4
				- 3 * eSquared * eSquared / 64
				- 5 * eSquared * eSquared * eSquared / 256) * latRad
				- (3 * eSquared / 8
				+ 3 * eSquared * eSquared / 32
				+ 45 * eSquared * eSquared * eSquared / 1024) * Math.sin(2 * latRad)
				+ (15 * eSquared * eSquared / 256
				+ 45 * eSquared * eSquared * eSquared / 1024) * Math.sin(4 * latRad)
				- (35 * eSquared * eSquared * eSquared / 3072) * Math.sin(6 * latRad));

		// 0.9996 is the UTM scale factor, and 500000 is the false easting that keeps eastings
		// positive.
		float UTMEasting = (float) (0.9996 * N * (A + (1 - T + C) * A * A * A / 6
				+ (5 - 18 * T + T * T + 72 * C - 58 * ePrimeSquared) * A * A * A * A * A / 120)
				+ 500000.0);

		float UTMNorthing = (float)(0.9996 * (M + N * Math.tan(latRad) * (A * A / 2 + (5 - T + 9 * C + 4 * C * C) * A * A * A * A / 24
				+ (61 - 58 * T + T * T + 600 * C - 330 * ePrimeSquared) * A * A * A * A * A * A / 720)));
		// Southern latitudes get a false northing of 10000000.
		if (lat < 0) {
			UTMNorthing += 10000000.0f;
		}
		return new UtmCoordinate(UTMNorthing, UTMEasting, zoneNumber, getLatitudeBand(lat));
	}

	/**
	 * Eight-degree bands run from C at -80 up to X, which spans 72 to 84; any latitude outside -80
	 * to 84 returns Z.
	 */
	private static char getLatitudeBand(double latitude) {
		if( 84 >= latitude && latitude >= 72 ) return 'X';
		else if( 72 > latitude && latitude >= 64 ) return 'W';
		else if( 64 > latitude && latitude >= 56 ) return 'V';
		else if( 56 > latitude && latitude >= 48 ) return 'U';
		else if( 48 > latitude && latitude >= 40 ) return 'T';
		else if( 40 > latitude && latitude >= 32 ) return 'S';
		else if( 32 > latitude && latitude >= 24 ) return 'R';
		else if( 24 > latitude && latitude >= 16 ) return 'Q';
		else if( 16 > latitude && latitude >= 8 ) return 'P';
		else if( 8 > latitude && latitude >= 0 ) return 'N';
		else if( 0 > latitude && latitude >= -8 ) return 'M';
		else if( -8 > latitude && latitude >= -16 ) return 'L';
		else if( -16 > latitude && latitude >= -24 ) return 'K';
		else if( -24 > latitude && latitude >= -32 ) return 'J';
		else if( -32 > latitude && latitude >= -40 ) return 'H';
		else if( -40 > latitude && latitude >= -48 ) return 'G';
		else if( -48 > latitude && latitude >= -56 ) return 'F';
		else if( -56 > latitude && latitude >= -64 ) return 'E';
		else if( -64 > latitude && latitude >= -72 ) return 'D';
		else if( -72 > latitude && latitude >= -80 ) return 'C';
		else return 'Z';
	}
}
