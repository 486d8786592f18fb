/*
 * Base for mutable 3D double vectors with public fields. assign, subtract, scale and set change
 * this vector in place rather than returning new ones. equals, hashCode and clone follow the same
 * rules as the 2D base, so two instances of any subclasses with the same components are equal.
 */
package geometry;

import java.io.Serializable;

public abstract class AbstractVector3 implements Serializable, Cloneable 
{
	public double x, y, z;
	
	public AbstractVector3 ()	{
      x = 0.0;
      y = 0.0;
      z = 0.0;
	}

	public AbstractVector3 (double x, double y, double z) {
      this.x = x;
      this.y = y;
      this.z = z;
	}	

	public AbstractVector3 (AbstractVector3 other)	{
      this.x = other.x;
      this.y = other.y;
      this.z = other.z;
	}	

   public final void assign(AbstractVector3 other) { x = other.x; y = other.y; z = other.z; }

   public final void subtract(AbstractVector3 v1) { x -= v1.x; y -= v1.y; z -= v1.z; }
        
   public final void scale(double scalar) { x *= scalar; y *= scalar; z *= scalar; }

   public final void set(double x, double y, double z) {
      this.x = x;
      this.y = y;
      this.z = z;
   }  

	@Override
	public Object clone() 
   {
		try 
      {
			return super.clone();
		} 
		catch (CloneNotSupportedException e) {
			throw new InternalError();
		}
	}

	@Override
	public boolean equals(Object obj) 
   {
		boolean equal;
		try 
      {
			// A null obj passes the cast and fails on other.x, which is caught below as false; NaN
			// components never compare equal.
			AbstractVector3 other = (AbstractVector3)obj;
			equal = (this.x == other.x && this.y == other.y 
                  && this.z == other.z);
		} 
		catch ( NullPointerException e )
      {    equal = false; }
		  catch ( ClassCastException e )
      {   equal = false; }
		return equal;
	}

	@Override
	public int hashCode() {
		// Example: (0,0,0) gives 1, 31, 961, then 29791, and the final xor with the upper half
		// leaves 29791.
		long result = 1;
		result = 31*result + DoubleBits.toBits(x);
		result = 31*result + DoubleBits.toBits(y);
		result = 31*result + DoubleBits.toBits(z);
		result = result^(result>>32);
		return (int)result;
	}

	public String toString() {
		StringBuffer str = new StringBuffer();
		str.append("(");
		str.append(x);
		str.append(", ");
		str.append(y);
		str.append(", ");
		str.append(z);
		str.append(")");
		return str.toString();
	}
			
}
