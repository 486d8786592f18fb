package geometry;

import java.io.Serializable;

/** Extends an AbstractVector3 with additional math operations, including:
 *    - Dot and cross products
 *    - Normalize and get magnitude
 *    - Angle between two vectors.
 */
public class Vector3Ops extends AbstractVector3 implements Serializable 
{
	public Vector3Ops(Vector3Ops other) {
		super (other);
	}

	public Vector3Ops(double x, double y, double z) {
		super (x, y, z);
	}	
	
	public Vector3Ops(AbstractVector3 other) {
		super (other);
	}	
	
	public Vector3Ops() {
	}	

	public final double dot(Vector3Ops other) { return this.x * other.x + this.y * other.y + this.z * other.z; }

	public final double length() { return Math.sqrt(x * x + y * y + z * z); }

   public final void cross(Vector3Ops v1, Vector3Ops v2) {
      // Components are copied first so that v1 or v2 may be this, as in a.cross(a, b). Writing
      // this.x early would corrupt the later terms.
      double x1 = v1.x, y1 = v1.y, z1 = v1.z;
      double x2 = v2.x, y2 = v2.y, z2 = v2.z;
		this.x = y1 * z2 - z1 * y2; 
      this.y = z1 * x2 - x1 * z2; 
      this.z = x1 * y2 - y1 * x2;
	}

   /**
    * A zero vector gives an infinite inverse and NaN components.
    */
   public final void normalize() { double inverse = 1. / Math.sqrt(x * x + y * y + z * z);
      this.x *= inverse;
      this.y *= inverse;
      this.z *= inverse;
	}

   /**
    * The result is in radians, from 0 to pi. A zero-length vector makes the cosine NaN, which
    * passes both clamps and yields NaN.
    */
   public final double angleTo(Vector3Ops v) { double cosine;
      cosine = this.dot(v) / (this.length() * v.length());
		// Cosine value may be out of range due to rounding errors.  If so, set
		// the cosine value to nearest end of range
      if       (cosine < -1.) cosine = -1.;
		else if (cosine >  1.) cosine =  1.;
      return Math.acos(cosine);
   }
}
