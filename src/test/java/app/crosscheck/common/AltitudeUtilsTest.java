/*
 * Checks pressureAltitude against the standard-atmosphere formula: zero at the reference in either
 * unit, about 988.5 m at 900 hPa, feet as metres times 3.28084, and the hPa-to-inHg factor.
 */
package app.crosscheck.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AltitudeUtilsTest {

	@Test
	public void standardAtmosphereAltitudesAndUnits() {
		assertEquals(0f, AltitudeUtils.pressureAltitude(1013.25f, 1013.25f, false), 0.001f);
		assertEquals(0f, AltitudeUtils.pressureAltitude(990f, 990f, true), 0.001f);
		// 900 hPa stands about 988 m above 1013.25 hPa; below the reference it is negative.
		float metres = AltitudeUtils.pressureAltitude(900f, 1013.25f, false);
		assertEquals(988.5f, metres, 1f);
		assertEquals(metres * 3.28084f, AltitudeUtils.pressureAltitude(900f, 1013.25f, true), 0.1f);
		// At 1026.5 hPa, above the reference pressure, the altitude comes out negative.
		assertEquals(-109.7f, AltitudeUtils.pressureAltitude(1026.5f, 1013.25f, false), 1f);
		assertEquals(29.92f, AltitudeUtils.hpaToInHg(1013.25f), 0.005f);
	}
}
