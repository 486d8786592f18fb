package st.crosscheck.common.bitmap;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * Draws images onto one target bitmap. The target is never cleared, so layers drawn in order
 * stack up.
 */
public class GaugeRenderer {

	private final Canvas canvas;

	public GaugeRenderer(Bitmap target) {
		canvas = new Canvas(target);
	}

	public void draw(ScaledImage image, Matrix matrix, Paint paint) {
		canvas.drawBitmap(image.bitmap, matrix, paint);
	}
}
