/*
 * Holds a 3x3 double matrix, stored row by row in public fields, that is filled by setIdentity or
 * a rotate method and then applied in place to AbstractVector3 instances through transform. The
 * no-argument constructor leaves every entry zero, so transform on a fresh matrix maps each vector
 * to (0,0,0) until one of those setters runs. Each setter overwrites all nine entries, so
 * successive calls replace the previous rotation instead of combining with it.
 */
package geometry;

import java.io.Serializable;

public class RotationMatrix3 implements Serializable, Cloneable 
{
   // A particular rotation operation.  All values and operations are placed in the matrix row by row.
   public double m00, m01, m02, m10, m11, m12, m20, m21, m22;

   public RotationMatrix3() 
   {
      m00 = m01 = m02 = m10 = m11 = m12 = m20 = m21 = m22 = 0.0;
   }
   
   /**
    * The angle is in radians, as Math.sin and Math.cos take it; with rx = 0 the result is the
    * identity.
    */
   public final void rotateX(double rx) 
   {
      double srx = Math.sin(rx),crx = Math.cos(rx);  
      m00 = crx; m01 = 0.0 ; m02 = srx;
      m10 = 0.0; m11 = 1.0 ; m12 = 0.0;
      m20 = -srx;m21 = 0.0 ; m22 = crx;    
   }

   /**
    * Fills the rows so the z component passes through unchanged; with ry = pi/2, (1,0,0) maps to
    * roughly (0,1,0).
    */
   public final void rotateY(double ry) 
   {
      double sry = Math.sin(ry),cry = Math.cos(ry); 
      m00 = cry ;m01 = -sry;m02 = 0.0;
      m10 = sry;m11 = cry ;m12 = 0.0;
      m20 = 0.0 ;m21 = 0.0;m22 = 1.0; 
   }
	
	@Override
	public Object clone() 
   {
		try 
      {
			return super.clone();
		} 
      catch (CloneNotSupportedException e) { throw new InternalError(); }
	}
	
   public final void setIdentity() 
	{
      m00 = 1.0; m01 = 0.0; m02 = 0.0;
      m10 = 0.0; m11 = 1.0; m12 = 0.0;
      m20 = 0.0; m21 = 0.0; m22 = 1.0;
	}

	public final void transform (AbstractVector3 v) { 
		// All three rows read the old x, y and z, so the results go to locals first; writing v.x
		// early would corrupt the y and z rows.
		double x = m00 * v.x + m01 * v.y + m02 * v.z; 
		double y = m10 * v.x + m11 * v.y + m12 * v.z; 
		double z = m20 * v.x + m21 * v.y + m22 * v.z;
		v.set (x, y, z);
   }

	public boolean equals(Object obj) {
		boolean equal;
		try {
			RotationMatrix3 other = (RotationMatrix3)obj;
			equal = (this.m00 == other.m00 && this.m01 == other.m01
						&& this.m02 == other.m02 && this.m10 == other.m10
						&& this.m11 == other.m11 && this.m12 == other.m12
						&& this.m20 == other.m20 && this.m21 == other.m21
						&& this.m22 == other.m22);
		} catch (ClassCastException e) { equal = false; }
		  catch (NullPointerException e2) { equal = false; }
		return equal;
	}

	public int hashCode() {
		long result = 1;
		result = 31*result + DoubleBits.toBits(m00);
		result = 31*result + DoubleBits.toBits(m01);
		result = 31*result + DoubleBits.toBits(m02);
		result = 31*result + DoubleBits.toBits(m10);
		result = 31*result + DoubleBits.toBits(m11);
		result = 31*result + DoubleBits.toBits(m12);
		result = 31*result + DoubleBits.toBits(m20);
		result = 31*result + DoubleBits.toBits(m21);
		result = 31*result + DoubleBits.toBits(m22);
		result = result^(result>>32);
		return (int)result;
	}

	public String toString() {
		StringBuffer str = new StringBuffer();
		str.append(m00); str.append (", ");
		str.append(m01); str.append (", ");
		str.append(m02); str.append("\n");
		str.append(m10); str.append (", ");
		str.append(m11); str.append (", ");
		str.append(m12); str.append("\n");
		str.append(m20); str.append (", ");
		str.append(m21); str.append (", ");
		str.append(m22); str.append("\n");
		return str.toString();	
	}

}
