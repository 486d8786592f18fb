package geodesy;

import geometry.RotationMatrix3;
import geometry.Vector3Ops;

/**
 * Utility methods for working with spherical coordinates.
 */
public class SphericalCoords {
	/**
	 * Reference direction for both conversions; a result angle of 0 lies along this axis.
	 */
	private static final Vector3Ops XAxis = new Vector3Ops(1, 0, 0);

	/**
	 *	Given a vector in the spherical system,
	 *	return {latitude, longitude}.
	 */
	public static double[] toLatLon(Vector3Ops vec) {
		double[] res;
		Vector3Ops v = new Vector3Ops(vec);

		// Dropping z projects onto the x-y plane, so the angle to the x axis gives the longitude
		// magnitude.
		v.z = 0;
		double ang = v.angleTo(XAxis);

		// The angle to the x axis has no sign, so the side is taken from y.
		if (vec.y < 0)
			ang = -ang;

		v.assign(vec);
		RotationMatrix3 m = new RotationMatrix3();

		m.rotateY(-ang);
		m.transform(v);

		// The second angle, signed by z, becomes the latitude.
		double ang2 = v.angleTo(XAxis);
		if (vec.z < 0)
			ang2 = -ang2;

		res = new double[] {Math.toDegrees(ang2),
							Math.toDegrees(ang)};

		return res;
	}

	/**
	 *	Given a latitude and longitude,
	 *	find a vector in the 3-D vector system
	 *	on the spherical surface.
	 */
	public static Vector3Ops fromLatLon(double lat, double lon) {
		Vector3Ops res = new Vector3Ops(XAxis);
		RotationMatrix3 m = new RotationMatrix3();

		m.rotateX(-Math.toRadians(lat));
		m.transform(res);
		// The matrix is reset so the longitude rotation does not compound the latitude one.
		m.setIdentity();

		m.rotateY(Math.toRadians(lon));
		m.transform(res);

		return res;
	}
}
