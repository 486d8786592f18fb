package locating;

import geodesy.GeoMath;
import geodesy.GreatCircle;
import geodesy.IntersectionResult;
import geodesy.SphericalCoords;
import geometry.AbstractVector2;
import geometry.Vector2;
import geometry.Vector3Ops;
import meteo.PressureReducer;
import metar.MetarFetcher;
import metar.MetarReport;
import metar.Station;
import metar.StationSource;

import java.io.IOException;
import java.text.ParseException;
import java.util.Collections;
import java.util.List;

/**
 *	The class of methods to interpolate the expected
 *	METAR values of some lat/long location given
 *	a source of stations and station data.
 */
public class Locator  {
	/** The origin in 3-space. */
	static final Vector3Ops origin = new Vector3Ops(0, 0, 0);
	/** The listener who listens to us. */
	private LocationListener2 listener;
	/** Fetcher to use. */
	private MetarFetcher fetcher = new MetarFetcher();
	/** The source of stations and station data. */
	private StationSource source;

	/**
	 *	Creates a locator reading stations from the given source.
	 */
	public Locator(StationSource source) {
		this.source = source;
	}

	/**
	 *	@param a - point to check
	 *	@param b - first corner
	 *	@param c - second corner
	 *	@param d - third corner
	 *	@return true if, seen from b, a lies within the angle between c and d,
	 *	and, seen from c, a lies within the angle between b and d.
	 */
	private boolean isWithinArc(Vector2 a, Vector2 b, Vector2 c,
			Vector2 d) {
		double ang = GeoMath.initialBearing(b, a);
		double one = GeoMath.initialBearing(b, c);
		double two = GeoMath.initialBearing(b, d);
		double min = Math.min(one, two);
		double max = Math.max(one, two);
		// A span over 180 means the smaller arc wraps through north. Inside then means outside
		// [min, max]. For example, with 350 and 10, inside is below 10 or above 350.
		if (max - min > 180) {
			if (ang > min && ang < max)
				return false;
		} else
			if (ang < min || ang > max)
				return false;
		// Same test, seen from c.
		ang = GeoMath.initialBearing(c, a);
		one = GeoMath.initialBearing(c, b);
		two = GeoMath.initialBearing(c, d);
		min = Math.min(one, two);
		max = Math.max(one, two);
		if (max - min > 180 ) {
			if (ang > min && ang < max)
				return false;
		} else
			if (ang < min || ang > max)
				return false;
		return true;
	}

	/**
	 * A listener is optional; with none set, notifications are dropped.
	 */
	private void notifyAnchor(Station station,
			Double pressure) {
		if (listener != null)
			listener.onAnchor(station, pressure);
	}

	private void notifyProbe(Station station, Double value) {
		if (listener != null)
			listener.onProbe(station, value);
	}

	private void notifyCheck(Station station,
			Double pressure) {
		if (listener != null)
			listener.onCheck(station, pressure);
	}

	/**
	 *	Determines pressure, temperature and dew point at the given lat/long.
	 *
	 *	@param ref - if not null, receives the location and id of the
	 *	closest station with data.
	 */
	public MetarReport locate(double lat, double lon,
			double pMeanSeaLevelReference, Station ref)
				throws IOException, ParseException {
		List<Station> stationList;
		stationList = source.getStations();

		// Elevation is reset on every station before each search, so values from an earlier call
		// do not carry over.
		for (Station station : stationList)
			station.setElevation(null);

		long time;

		time = System.currentTimeMillis();
		// The list from the source is sorted in place, nearest first, so the scan below moves
		// outward.
		Collections.sort(stationList, new DistanceComparator(lat, lon));

		time = System.currentTimeMillis() - time;
		System.out.println("sorted in " + time / 1000.0d + " s.");

		Station anchor = null;
		MetarReport anchorWx = null;

		Station bearing = null;
		MetarReport bearingWx = null;

		int fetchStartNext = 0;
		final int headstart = 20;  // stations fetched per batch
		// Reports are requested in batches of 20. Whenever the scan reaches fetchStartNext, the
		// next batch is requested and fetchStartNext grows by 20.
		fetcher.fetchRange(stationList, fetchStartNext, headstart);
		fetchStartNext += headstart;

		Vector2 llLoc = new Vector2(lat, lon);
		int i;
		//
		//	Step 1: discover the closest station with an available MetarReport.
		//
		for (i = 0; i < stationList.size(); ++i) {
			if (i >= fetchStartNext) {
				fetcher.fetchRange(stationList, fetchStartNext, headstart);
				fetchStartNext += headstart;
			}

			// Until a station with a report is found, every tested station is announced as an
			// anchor candidate.
			if (anchor == null)
				notifyAnchor(stationList.get(i), null);
			else
				notifyProbe(stationList.get(i), null);

			bearingWx = fetcher.getReport(stationList.get(i).getStationId());

			if (bearingWx == null)
				continue;
			else if (anchor == null) {
				anchor = stationList.get(i);
				notifyAnchor(anchor, bearingWx.getPressure());

				if (ref != null) {
					ref.setLatitude(anchor.getLatitude());
					ref.setLongitude(anchor.getLongitude());
					ref.setStationId(anchor.getStationId());
				}

				anchorWx = bearingWx;
				continue;
			}

			// This is the angle at the location between the anchor and the candidate. The first
			// station, in distance order, at 40 degrees or more becomes the bearing station.
			double ang = GeoMath.bearingAngle(anchor.getLocation(), llLoc, stationList.get(i).getLocation());
			if (ang >= 40.0) {
				bearing = stationList.get(i);
				notifyProbe(bearing, bearingWx.getPressure());
				break;
			}
		}

		if (bearing == null) {
			// no bearing station found: step 2 scans the list again from the start
			i = 0;
			bearingWx = null;
		}

		//
		//	Step 2: discover a station within this quadrant of arc.
		//
		Station extend = null;
		MetarReport extendWx = null;

		// The scan resumes one past the bearing station. With bearing null, isWithinArc is never
		// reached, so the method returns null.
		for (++i; i < stationList.size(); ++i) {
			if (i >= fetchStartNext) {
				fetcher.fetchRange(stationList, fetchStartNext, headstart);

				fetchStartNext += headstart;
			}

			extendWx = fetcher.getReport(stationList.get(i).getStationId());

			if (extendWx == null)
				notifyCheck(stationList.get(i), null);
			else {
				notifyCheck(stationList.get(i), extendWx.getPressure());

				// The location must lie inside the angle at the anchor between bearing and
				// candidate, and inside the angle at bearing between anchor and candidate.
				if (bearing != null && isWithinArc(llLoc, anchor.getLocation(),
						bearing.getLocation(), stationList.get(i).getLocation())) {
					extend = stationList.get(i);
					break;
				}
			}
		}

		// Without three enclosing stations there is no estimate; callers must handle null.
		if (extend == null)
			return null;

		//
		//	Step 3: discover the point interior of the arc
		//

		Vector3Ops originLoc = SphericalCoords.fromLatLon(lat, lon);
		Vector3Ops anchorLoc = SphericalCoords.fromLatLon(anchor.getLatitude(),
			anchor.getLongitude());
		Vector3Ops bearingLoc = SphericalCoords.fromLatLon(bearing.getLatitude(),
			bearing.getLongitude());
		Vector3Ops extendLoc = SphericalCoords.fromLatLon(extend.getLatitude(),
			extend.getLongitude());

		// Both planes pass through the sphere center. Their shared line points to where the great
		// circle through location and anchor crosses the bearing-extend circle.
		IntersectionResult adVec = (new GreatCircle(origin, bearingLoc,
			extendLoc)).intersect(
				new GreatCircle(origin, originLoc, anchorLoc));

		double adDist;

		// The cross product may point to the antipode. It is flipped to the side within 90 degrees
		// of the location.
		double angle = adVec.getVector().angleTo(originLoc);
		if (angle > Math.PI / 2)
			adVec.getVector().scale(-1);

		// toLatLon returns {latitude, longitude}, so adVec2.x is latitude.
		double[] adLoc = SphericalCoords.toLatLon(adVec.getVector());

		// the interior point
		AbstractVector2 adVec2 = new Vector2(adLoc[0], adLoc[1]);

		double bePress;
		adDist = GeoMath.haversineDistance(bearing.getLatitude(), bearing.getLongitude(),
				extend.getLatitude(), extend.getLongitude());
		// share of the b-e arc lying between the interior point and e
		double beRatio = GeoMath.haversineDistance(adVec2.x, adVec2.y,
				extend.getLatitude(), extend.getLongitude()) / adDist;
		// At beRatio 0 this gives the extend pressure, and at 1 the bearing pressure. For example,
		// extend 1010, bearing 1000 and ratio 0.25 give 1007.5.
		bePress = extendWx.getPressure()
				+ (bearingWx.getPressure() - extendWx.getPressure()) * beRatio;

		adDist = GeoMath.haversineDistance(adVec2.x, adVec2.y,
											anchor.getLatitude(), anchor.getLongitude());

		// share of the a-d arc lying between a and the location
		double delta = GeoMath.haversineDistance(anchor.getLatitude(),
										   anchor.getLongitude(),
										   lat, lon) / adDist;
		// At delta 0 this gives the anchor pressure, and at 1 the interpolated bePress at the
		// interior point.
		double locPress = anchorWx.getPressure() + (bePress - anchorWx.getPressure()) * delta;
		// Values outside 800 to 1050 are only logged; they are still returned.
		if (Double.isInfinite(locPress)
				|| Double.isNaN(locPress)
				|| locPress < 800
				|| locPress > 1050) {
			System.out.println();
			System.out.println("For location " + lat + ", " + lon);
			System.out.println("Strange value: " + locPress);
			System.out.println(anchor.getStationId() + ": " + anchorWx);
			System.out.println(bearing.getStationId() + ": "
											+ bearingWx);
			System.out.println(extend.getStationId() + ": "
											+ extendWx);
			System.out.println();
		}

		double locTemp, anchorTemp, bearingTemp, extendTemp;

		// Temperatures are reduced with the same reference pressure, then interpolated with the
		// same beRatio and delta as pressure.
		anchorTemp = PressureReducer.reduce(anchor.getElevation(),
			anchorWx.getTemperature(), pMeanSeaLevelReference);

		bearingTemp = PressureReducer.reduce(bearing.getElevation(),
			bearingWx.getTemperature(), pMeanSeaLevelReference);

		extendTemp = PressureReducer.reduce(extend.getElevation(),
			extendWx.getTemperature(), pMeanSeaLevelReference);

		double tmp = extendTemp + (bearingTemp - extendTemp) * beRatio;
		locTemp = anchorTemp + (tmp - anchorTemp) * delta;

		// The same variables are reused for dew point, with the same reduction and weights.
		anchorTemp = PressureReducer.reduce(anchor.getElevation(),
			anchorWx.getDewPoint(), pMeanSeaLevelReference);

		bearingTemp = PressureReducer.reduce(bearing.getElevation(),
			bearingWx.getDewPoint(), pMeanSeaLevelReference);

		extendTemp = PressureReducer.reduce(extend.getElevation(),
			extendWx.getDewPoint(), pMeanSeaLevelReference);

		double locDew;
		tmp = extendTemp + (bearingTemp - extendTemp) * beRatio;
		locDew = anchorTemp + (tmp - anchorTemp) * delta;

		MetarReport res = new MetarReport(null, 0, locPress);
		res.setTemperature(locTemp);
		res.setDewPoint(locDew);

		return res;
	}

	/**
	 *	Establish the callback for future locate methods.
	 */
	public void setListener(LocationListener2 listener) {
		this.listener = listener;
	}
}
