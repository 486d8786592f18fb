/*
 * Base for mutable 2D double vectors with public x and y fields. It provides a shallow clone,
 * equality by exact component comparison, and a hash that treats 0.0 and -0.0 alike, so the hash
 * agrees with that equality.
 */
package geometry;

import java.io.Serializable;

public abstract class AbstractVector2 implements Serializable, Cloneable 
{
	public double x, y;
	
	public AbstractVector2 ()	{
      x = 0.0;
      y = 0.0;
	}

	public AbstractVector2 (double x, double y) {
      this.x = x;
      this.y = y;
	}	

	@Override
	public Object clone() 
   {
		try 
      {
			return super.clone();
		} 
		catch (CloneNotSupportedException e)
      {
			throw new InternalError();
		}
	}

	@Override
	public boolean equals(Object obj) 
   {
		boolean equal;
		try 
      {
			AbstractVector2 other = (AbstractVector2)obj;
			// Two instances of any AbstractVector2 subclasses with equal components compare equal.
			// A null obj passes the cast, then fails on other.x, and the catch below turns that
			// into false.
			equal = (this.x == other.x && this.y == other.y);
		} 
		catch (NullPointerException e) {  equal = false; }
		  catch (ClassCastException e) { equal = false; }	
		return equal;
	}

	@Override
	public int hashCode() {
		long result = 1;
		result = 31*result + DoubleBits.toBits(x);
		result = 31*result + DoubleBits.toBits(y);
		result = result^(result>>32);
		return (int)result;
	}

	public String toString() {
		StringBuffer str = new StringBuffer();
		str.append("(");
		str.append(x);
		str.append(", ");
		str.append(y);
		str.append(")");
		return str.toString();
	}
			
}
