/*
 * Concrete 2D vector whose only constructor takes both components.
 */
package geometry;

import java.io.Serializable;

public class Vector2 extends AbstractVector2 implements Serializable {
	
	public Vector2 (double x, double y) {
		super (x, y);
	}
	
}
