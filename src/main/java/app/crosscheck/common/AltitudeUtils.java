package app.crosscheck.common;

/**
 * Pressure and altitude conversions of the standard atmosphere.
 */
public class AltitudeUtils {

	private static final float HPA_PER_INHG = 33.8639f;
	private static final float FEET_PER_METRE = 3.28084f;

	public static float hpaToInHg(float hpa) {
		return hpa / HPA_PER_INHG;
	}

	/**
	 * Height of pressure above the level where referencePressure is measured, by the barometric
	 * formula with 288.15 K and 6.5 K per 1000 m: 44330.8 * (1 - (p / p0) ^ 0.190263) metres.
	 */
	public static float pressureAltitude(float pressure, float referencePressure, boolean feet) {
		float metres = (float) (44330.8 * (1 - Math.pow(pressure / referencePressure, 0.190263)));
		return feet ? metres * FEET_PER_METRE : metres;
	}

	/**
	 * Returns early, without throwing, when the thread is interrupted.
	 */
	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// stop sleeping
		}
	}
}
