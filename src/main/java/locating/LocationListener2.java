package locating;

import metar.Station;

/**
 * Locator calls these during locate. A null pressure means no report is known for that station
 * yet.
 */
public interface LocationListener2 {
	/**
	 *	A candidate for the closest station with METAR data;
	 *	the pressure is set once that station is found.
	 */
	void onAnchor(Station station, Double pressure);

	/**
	 *	Another station in the sequence has been tested.
	 */
	void onProbe(Station station, Double pressure);

	/**
	 *	A station in the search for the third station has been tested.
	 */
	void onCheck(Station station, Double pressure);
}
