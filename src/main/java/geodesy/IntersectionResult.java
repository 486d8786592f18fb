package geodesy;

import geometry.Vector3;
import geometry.Vector3Ops;

/**
 *	The result of intersecting two great circles:
 *	the direction of the line both planes share.
 */
public class IntersectionResult {
	private Vector3Ops intersection;

	public IntersectionResult(Vector3Ops intersection,
							  Vector3 anyPoint) {
		this.intersection = intersection;
	}

	/**
	 * Returns the stored vector itself, so scaling it changes this result.
	 */
	public Vector3Ops getVector() { return intersection; }
}
