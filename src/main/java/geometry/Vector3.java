/*
 * Concrete 3D vector whose only constructor takes all three components.
 */
package geometry;

import java.io.Serializable;

public class Vector3 extends AbstractVector3 implements Serializable
{
	
	public Vector3 (double x, double y, double z) {
		super (x, y, z);
	}
	
}
