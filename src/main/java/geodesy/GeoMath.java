package geodesy;

import geometry.Vector2;

/**
 *	Every location is represented by two coordinates
 *	x = latitude
 *	y = longitude
 *	both measured in degrees.
 */
public class GeoMath {
	/**
	 *	@return the internal angle of a triangle defined
	 *	by three points, with corner at middleVal using this
	 *	series of steps:
	 *	1. find the initialBearing of startVal
	 *	2. find the similar initialBearing for endVal
	 *	3. find the difference between the two angles
	 */
	public static double bearingAngle(Vector2 startVal, Vector2 middleVal, Vector2 endVal) {
		double res;
		double one, two;

		one = initialBearing(middleVal, startVal);
		two = initialBearing(middleVal, endVal);

		// The bearing difference lies in [0, 360). Folding values above 180 gives the interior
		// angle. For example, bearings 350 and 10 differ by 340, giving 20.
		res = Math.abs(one - two);
		if (res > 180)
			res = 360 - res;

		return res;
	}

	/**
	 *	@return initial-bearing direction in degrees (0 = north)
	 *	from one point to another.
	 */
	public static double initialBearing(Vector2 from, Vector2 to) {
		double res;

		double phi1
			, lambda1
			, phi2
			, deltaLambda;
		phi1 = Math.toRadians(from.x);
		lambda1 = Math.toRadians(from.y);
		phi2 = Math.toRadians(to.x);
		deltaLambda = Math.toRadians(to.y) - lambda1;


		res = Math.toDegrees( Math.atan2(Math.sin(deltaLambda) * Math.cos(phi2), Math.cos(phi1) * Math.sin(phi2) - Math.sin(phi1) * Math.cos(phi2) * Math.cos(deltaLambda)) );
		// atan2 yields -180 to 180 degrees, so negatives are shifted up.
		if (res < 0)
			res += 360;
		// Adding 360 to a tiny negative can round to exactly 360; the modulo maps that to 0.
		res = res % 360;

		return res;
	}

	/**
	 *	@return the great-circle distance in meters between two
	 *	latitude/longitude points, using the Haversine formula.
	 */
	public static double haversineDistance(double lat1, double lon1, double lat2, double lon2) {
		// This is the equatorial radius in meters, used as one radius for a spherical earth.
		final double R = 6378137.0; // Radius of the earth
	
		double latDistance = Math.toRadians(lat2 - lat1);
		double lonDistance = Math.toRadians(lon2 - lon1);
		double a = Math.sin(latDistance / 2) * Math.sin(latDistance / 2)
			+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
			* Math.sin(lonDistance / 2) * Math.sin(lonDistance / 2);

		//	for two points being precise antipodes:
		//	a = 1
		//	sqrt(a) = 1
		//	atan2(1, 0) = pi / 2
		//	c = pi = halfway around the world
		//
		double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));
		double distance = R * c; // convert to meters

		return distance;
	}
};
