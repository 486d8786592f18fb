/*
 * Keeps, in a static field, the last AltimeterView whose constructor ran, so CalibrationActivity
 * can set that view's reference pressure.
 */
package app.crosscheck.common;

public class AltimeterViewHolder {

	private static AltimeterView view;
	
	public static AltimeterView getView() {
		return view;
	}

	public static void setView(AltimeterView view) {
		AltimeterViewHolder.view = view;
	}
}
