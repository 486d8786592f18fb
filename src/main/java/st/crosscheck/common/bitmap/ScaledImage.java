package st.crosscheck.common.bitmap;

import android.graphics.Bitmap;

/**
 * A bitmap that can be copied at another scale.
 */
public class ScaledImage {

	final Bitmap bitmap;

	public ScaledImage(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public int getWidth() {
		return bitmap.getWidth();
	}

	public int getHeight() {
		return bitmap.getHeight();
	}

	/**
	 * A new, filtered copy whose sides are this image's times factor, rounded.
	 */
	public ScaledImage scaled(float factor) {
		int w = Math.round(bitmap.getWidth() * factor);
		int h = Math.round(bitmap.getHeight() * factor);
		return new ScaledImage(Bitmap.createScaledBitmap(bitmap, w, h, true));
	}
}
