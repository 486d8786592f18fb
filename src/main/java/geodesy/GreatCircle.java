package geodesy;

import geometry.AbstractVector3;
import geometry.Vector3;
import geometry.Vector3Ops;

/**
 *	A great circle is a circle on the surface of a sphere
 *	whose radius equals the radius of the sphere.
 *	The normal of the plane unambiguously defines the
 *	circle from all the possible translations of the
 *	circle.
 */
public class GreatCircle {
	// unit length vector normal to the plane containing the
	// great circle points
	private Vector3Ops normal;

	// components of the normal before normalizing, and the
	// plane offset (normal dot ref).
	private double normalX, normalY, normalZ, offset;

	/**
	 *	The plane through ref, a and b.
	 */
	public GreatCircle(AbstractVector3 ref, AbstractVector3 a, AbstractVector3 b) {
		Vector3Ops ab, ac;

		ab = new Vector3Ops(ref);
		ab.subtract(a);

		ac = new Vector3Ops(ref);
		ac.subtract(b);

		normal = new Vector3Ops();
		// ab and ac both start at ref, so their cross product is normal to the plane through ref,
		// a and b. Collinear points give a zero normal.
		normal.cross(ab, ac);

		// prepare for intersections
		normalX = normal.x;
		normalY = normal.y;
		normalZ = normal.z;

		// plane offset: normal dot ref
		offset = normalX * ref.x
				+ normalY * ref.y
				+ normalZ * ref.z;

		normal.normalize();
	}

	/**
	 *	Intersects the plane of this circle with the plane of another.
	 *	The result holds the cross product of both normals and a point
	 *	on both planes with one coordinate set to zero.
	 */
	public IntersectionResult intersect(GreatCircle other) {
		Vector3Ops fin = new Vector3Ops();
		// The cross product of both unit normals lies along the line the planes share. It is zero
		// when the planes coincide.
		fin.cross(normal, other.normal);

		IntersectionResult res;

		// One coordinate is fixed at 0 and the two plane equations are solved for the others. The
		// branch is picked so the divisor normal component is nonzero.
		double xVal = 0;
		double yVal, zVal;
		if (normalY != 0) {
			zVal = (other.normalZ - normalZ * other.normalY / normalY);
			// A zero denominator leaves zVal at 0 instead of dividing.
			if (zVal != 0) {
				zVal = (other.offset - other.normalY * offset / normalY)
				/ zVal;
			}

			yVal = offset / normalY - normalZ * zVal / normalY;
			res = new IntersectionResult(fin, new Vector3(xVal, yVal, zVal));
		} else if (normalZ != 0) {
			xVal = (other.normalX - normalX * other.normalZ / normalZ);
			if (xVal != 0)
				xVal = (other.offset - other.normalZ * offset / normalZ)
				/ xVal;
			zVal = offset / normalZ - normalX * xVal / normalZ;
			yVal = 0;
			res = new IntersectionResult(fin, new Vector3(xVal, yVal, zVal));
		} else {
			yVal = (other.normalY - normalY * other.normalX / normalX);
			if (yVal != 0)
				yVal = (other.offset - other.normalX * offset / normalX)
				/ yVal;
			xVal = offset / normalX - normalY * yVal / normalX;
			zVal = 0;
			res = new IntersectionResult(fin, new Vector3(xVal, yVal, zVal));
		}

		return res;
	}

}
