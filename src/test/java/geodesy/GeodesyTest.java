/*
 * Tests of the geodesy helpers: haversine distances on the 6378137 m sphere, initial bearings and
 * the angle between two bearings, the round trip between latitude/longitude and unit vectors, and
 * the line where two great-circle planes meet.
 */
package geodesy;

import static org.junit.Assert.assertEquals;

import geometry.Vector2;
import geometry.Vector3Ops;

import org.junit.Test;

public class GeodesyTest {

	@Test
	public void haversineDistanceOnTheEquatorialRadius() {
		// One degree of latitude on the equator is 6378137 * pi / 180, about 111319.5 m.
		assertEquals(6378137.0 * Math.PI / 180, GeoMath.haversineDistance(0, 0, 1, 0), 1e-6);
		// At 60 N a degree of longitude is half as long; the great-circle path is a little shorter
		// than the arc along the parallel, hence the 2 m tolerance.
		assertEquals(6378137.0 * Math.PI / 180 * Math.cos(Math.toRadians(60)), GeoMath.haversineDistance(60, 10, 60, 11), 2);
		assertEquals(6378137.0 * Math.PI, GeoMath.haversineDistance(0, 0, 0, 180), 1e-6);
	}

	@Test
	public void bearingsRunClockwiseFromNorth() {
		// Vector2 takes latitude first, so a move north gives 0 and a move east gives 90.
		assertEquals(0, GeoMath.initialBearing(new Vector2(10, 20), new Vector2(30, 20)), 1e-9);
		assertEquals(90, GeoMath.initialBearing(new Vector2(0, 0), new Vector2(0, 10)), 1e-9);
		assertEquals(180, GeoMath.initialBearing(new Vector2(10, 20), new Vector2(-5, 20)), 1e-9);
		assertEquals(270, GeoMath.initialBearing(new Vector2(0, 10), new Vector2(0, 0)), 1e-9);
		// Bearings 315 and 45 from the corner enclose 90 degrees.
		assertEquals(90, GeoMath.bearingAngle(new Vector2(1, -1), new Vector2(0, 0), new Vector2(1, 1)), 1e-2);
	}

	@Test
	public void sphericalCoordsRoundTrip() {
		for (double lat : new double[] { -60, 0, 45.5, 80 }) {
			for (double lon : new double[] { -170, -30, 0, 100 }) {
				Vector3Ops v = SphericalCoords.fromLatLon(lat, lon);
				// fromLatLon gives unit vectors.
				assertEquals(1, v.length(), 1e-12);
				double[] back = SphericalCoords.toLatLon(v);
				assertEquals(lat, back[0], 1e-9);
				assertEquals(lon, back[1], 1e-9);
			}
		}
	}

	@Test
	public void greatCirclesIntersectOnBothCircles() {
		Vector3Ops origin = new Vector3Ops(0, 0, 0);
		GreatCircle equator = new GreatCircle(origin, SphericalCoords.fromLatLon(0, 0), SphericalCoords.fromLatLon(0, 90));
		GreatCircle meridian = new GreatCircle(origin, SphericalCoords.fromLatLon(10, 30), SphericalCoords.fromLatLon(50, 30));
		// intersect gives the line through the origin shared by both planes; normalising it picks
		// one of its two points on the sphere.
		Vector3Ops line = equator.intersect(meridian).getVector();
		line.normalize();
		double[] point = SphericalCoords.toLatLon(line);
		assertEquals(0, point[0], 1e-9);
		// The line meets the sphere at 0 N 30 E and at its antipode, 0 N 150 W.
		assertEquals(30, point[1] < 0 ? point[1] + 180 : point[1], 1e-9);
	}
}
