package locating;

import geodesy.GeoMath;
import metar.Station;

import java.util.Comparator;

/**
 *	Sort stations by distance from the location
 *	passed in at instantiation.
 */
public class DistanceComparator implements Comparator<Station> {
	/** The north parallel at which this comparison will focus. */
	private double latitude;
	/** The east meridian at which this comparison will focus. */
	private double longitude;

	/**
	 *	The initializing method, which sets the lat/long.
	 */
	public DistanceComparator(double lat, double lon) {
		latitude = lat;
		longitude = lon;
	}

	/**
	 *	1st, 2nd are the relevant deltas from the location.
	 */
	@Override
	public int compare(Station a, Station b) {
		double one, two;

		// Both distances are recomputed on every comparison.
		one = GeoMath.haversineDistance(latitude, longitude, a.getLatitude(), a.getLongitude());
		two = GeoMath.haversineDistance(latitude, longitude, b.getLatitude(), b.getLongitude());

		int res;
		// Equal distances return 0; Collections.sort is stable, so tied stations keep their source
		// order.
		if (one > two) res = 1;
		else if (one < two) res = -1;
		else res = 0;

		return res;
	}

}
