package meteo;

/**
 * Reduces values observed at a station's elevation to mean sea level.
 */
public class PressureReducer {

	/** Standard lapse rate: 6.5 K per 1000 m. */
	private static final double LAPSE_RATE = 0.0065;

	/**
	 * The value observed at elevation (metres) as it would be at mean sea level, with the
	 * standard lapse rate; at elevation 0 it is returned unchanged.
	 */
	public static double reduce(double elevation, double value, double pMeanSeaLevelReference) {
		return value + LAPSE_RATE * elevation;
	}
}
