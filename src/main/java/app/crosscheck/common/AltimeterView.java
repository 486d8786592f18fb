/*
 * Draws a barometric altimeter gauge from pressure readings and lets the user adjust the reference
 * pressure by dragging around the dial. The constructor registers for pressure readings, restores
 * the saved reference pressure and loads the dial images, and onSensorChanged keeps a moving
 * average in currentPressure. When the canvas size changes, drawGauge clears imagesReady and
 * starts a background thread that rescales every image and builds dialBuffer. Until that thread
 * finishes, drawGauge shows an animated waiting message. After that, each layer is rotated about
 * the dial centre into dialBuffer, which is then copied, centred, onto the canvas.
 */
package app.crosscheck.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;

import st.crosscheck.common.bitmap.GaugeRenderer;
import st.crosscheck.common.bitmap.ScaledImage;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

// handles the integration with sensors and rendering
public class AltimeterView extends SurfaceView implements SensorEventListener, View.OnTouchListener {

	private static final String TAG = AltimeterView.class.getSimpleName();

	private static final float STANDARD_ATMOSPHERE = 1013.25f;
	/**
	 * registerListener takes this period in microseconds, so it asks for a reading about every 100
	 * ms.
	 */
	private static final int SAMPLING_PERIOD = 100000;
	/**
	 * onTouch clamps the reference pressure to these bounds after each drag step.
	 */
	private static final float MAX_PRESSURE = 1070f;
	private static final float MIN_PRESSURE = 952f;

	public AltimeterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Log.d(TAG, "constructor");

		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		pressureSensor = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);

		// Without a pressure sensor no listener is registered, and currentPressure stays at
		// STANDARD_ATMOSPHERE.
		if (pressureSensor != null) {
			sensorManager.registerListener(this, pressureSensor, SAMPLING_PERIOD);
		}

		// CalibrationActivity uses the same preferences file: PRESSURE_ADJUST holds the reference
		// pressure, and REFERENCE_INHG and ALTITUDE_SCALE_FEET select the units.
		prefs = context.getSharedPreferences("REALALTIMETER_SETTINGS", Context.MODE_PRIVATE);

		referencePressure = prefs.getFloat("PRESSURE_ADJUST", STANDARD_ATMOSPHERE);

		baseDial = AltimeterView.loadBitmap(context, "base.png");
		baseFeetDial = AltimeterView.loadBitmap(context, "base_ft.png");

		altitudePressureDial = AltimeterView.loadBitmap(context, "altitude_pressure.png");
		altitudePressureInhgDial = AltimeterView.loadBitmap(context, "altitude_pressure_inhg.png");

		tenThousandFeetDial = AltimeterView.loadBitmap(context, "fi_10000feet.png");
		needleSmall = AltimeterView.loadBitmap(context, "fi_needle_small.png");
		needle = AltimeterView.loadBitmap(context, "fi_needle.png");
		circle = AltimeterView.loadBitmap(context, "fi_circle.png");

		setOnTouchListener(this);
		// This makes the view the instance that CalibrationActivity reaches through
		// AltimeterViewHolder; a later construction replaces it.
		AltimeterViewHolder.setView(this);
	}

	/**
	 * Decodes one asset into a ScaledImage; if opening or reading the asset fails, the error is
	 * logged and the image wraps a null bitmap.
	 */
	protected static ScaledImage loadBitmap(Context context, String file) {
		AssetManager assets = context.getAssets();
		InputStream is = null;
		Bitmap bitmap = null;
		try {
			is = assets.open(file);
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException ioe) {
			Log.d(TAG, "Could not load bitmap.", ioe);
		}
		return new ScaledImage(bitmap);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The view leaves its window when its activity is destroyed, e.g. on rotation; the sensor
		// stops with it.
		sensorManager.unregisterListener(this);
	}

	@Override
	protected void onDraw(Canvas c) {
		drawGauge(c);
	}

	public void drawGauge(Canvas c) {

		// width and height start at 0, so the first draw always takes this branch and starts
		// scaling, as does any later size change.
		if(c.getHeight() != height || c.getWidth() != width) {
			height = c.getHeight();
			width = c.getWidth();
			// Fits the base dial's width to the shorter canvas side: a 1080 x 1920 canvas with a
			// 540-pixel-wide base image gives a scale of 2.0.
			scale = (float) Math.min(height, width) / baseDial.getWidth();
			Log.d(TAG, "scale: " + scale);
			// Cleared before the thread starts, so this draw and later ones show the waiting
			// message until every scaled image is ready.
			imagesReady = false;
			scaleImages();
		}

		c.drawARGB(255, 0, 0, 0);
		
		if(!imagesReady) {
			Paint p = new Paint();
			p.setColor(Color.WHITE);
			p.setTextSize(60);
			
			String message = "Scaling images";
			int charCount = message.length();
			
			float[] widths = new float[charCount];

			p.getTextWidths(message, widths);
			
			float sum = 0;
			for(int i = 0; i< charCount; i++) {
				sum += widths[i];
			}
			
			String dots = "";
			for(int i = 0; i< dotCount; i++) {
				dots += ".";
			}
			
			// animate zero to three dots, one step every 200 ms
			if(System.currentTimeMillis() - lastDotTime > 200) {
				dotCount++;
				// Keeps dotCount in the range 0 to 3, so the suffix cycles through none, one, two
				// and three dots.
				dotCount = dotCount % 4;
				lastDotTime = System.currentTimeMillis();
			}
			
			// Centres the message without its dots, so the dots grow to the right of a fixed text
			// position.
			c.drawText(message + dots, width / 2f - sum / 2, height / 2f, p);
		} else {
			// Offsets that centre the square dial: a dial scaled to 1080 wide on a 1080 x 1920
			// canvas gives shiftX 0 and shiftY 420.
			float shiftX = width - baseDial.getWidth() * scale;
			float shiftY = height - baseDial.getHeight() * scale;
			shiftX /= 2;
			shiftY /= 2;
			
			float dialCenterX = baseDial.getWidth() * scale / 2;
			float dialCenterY = dialCenterX;
			
			float angle = getCollsmanDegrees();
			
			// Translating to the origin, rotating and translating back turns the layer about the
			// dial centre rather than its top-left corner; every rotating layer uses the same
			// three steps.
			matrix.setTranslate(-dialCenterX, -dialCenterY);
			matrix.postRotate(angle);
			matrix.postTranslate(dialCenterX, dialCenterY);
			
			// The rotating pressure scale goes into the buffer first, and the base dial follows
			// with an identity matrix, so the base is layered over the scale.
			if(prefs.getBoolean("REFERENCE_INHG", false)) {
				renderer.draw(scaledAltitudePressureInhg, matrix, null);
			} else {
				renderer.draw(scaledAltitudePressure, matrix, null);
			}
			
			matrix.setTranslate(0, 0);
			
			if(prefs.getBoolean("ALTITUDE_SCALE_FEET", false)) {
				// Feet
				renderer.draw(scaledBaseFeet, matrix, null);
			} else {
				// Meter
				renderer.draw(scaledBase, matrix, null);
			}
			
			float altitude = getAltitude();
			
			// One needle turn per 1000 altitude units, one small-needle turn per 10000 and one
			// disc turn per 100000: an altitude of 2500 gives 900 degrees for the needle, 90 for
			// the small needle and 9 for the disc.
			angle = altitude * 360f;
			
			matrix.setTranslate(-dialCenterX, -dialCenterY);
			matrix.postRotate(angle / 100000);
			matrix.postTranslate(dialCenterX, dialCenterY);
			
			renderer.draw(scaledTenThousandFeet, matrix, null);
			
			matrix.setTranslate(-dialCenterX, -dialCenterY);
			matrix.postRotate(angle / 10000);
			matrix.postTranslate(dialCenterX, dialCenterY);
			
			renderer.draw(scaledNeedleSmall, matrix, null);
			
			matrix.setTranslate(-dialCenterX, -dialCenterY);
			matrix.postRotate(angle / 1000);
			matrix.postTranslate(dialCenterX, dialCenterY);

			renderer.draw(scaledNeedle, matrix, null);
			
			matrix.setTranslate(0, 0);
			renderer.draw(scaledCircle, matrix, null);
			
			// Copies the finished buffer onto the black background at the centring offsets.
			c.drawBitmap(dialBuffer, shiftX, shiftY, null);
		}
	}

	/**
	 * imagesReady is set only after every scaled image, dialBuffer and renderer have been
	 * assigned, so a draw that reads it as true also sees all of those assignments.
	 */
	private void scaleImages() {
		Thread t = new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				// Every layer is scaled to the base dial's scaled width, so all layers share one
				// square size that matches dialBuffer.
				int newDiameter = Math.round(baseDial.getWidth() * scale);
				
				scaledBase = scaleBitmap(baseDial, newDiameter);
				scaledBaseFeet = scaleBitmap(baseFeetDial, newDiameter);
				scaledAltitudePressure = scaleBitmap(altitudePressureDial, newDiameter);
				scaledAltitudePressureInhg = scaleBitmap(altitudePressureInhgDial, newDiameter);
				scaledTenThousandFeet = scaleBitmap(tenThousandFeetDial, newDiameter);
				scaledNeedleSmall = scaleBitmap(needleSmall, newDiameter);
				scaledNeedle = scaleBitmap(needle, newDiameter);
				scaledCircle = scaleBitmap(circle, newDiameter);
				
				dialBuffer = Bitmap.createBitmap(
						newDiameter,
						newDiameter,
						Bitmap.Config.ARGB_8888);
				renderer = new GaugeRenderer(dialBuffer);
				imagesReady = true;
			}
		});
		t.setDaemon(false);
		t.start();
	}

	private ScaledImage scaleBitmap(ScaledImage bitmap, int targetDiameter) {
		// Computes a per-image factor that brings this image's width to targetDiameter; for
		// example, a 600-wide image and a target of 1200 give 2.0.
		float scale = (float) targetDiameter / bitmap.getWidth();
		return bitmap.scaled(scale);
	}

	/**
	 * The pressure scale turns 2 degrees per hPa, so the standard 1013.25 hPa gives (1013.25 -
	 * 925) * 2 = 176.5. In inHg mode it turns 100 per inch above 28.1, so a converted value of
	 * 29.92 gives 182.
	 */
	public float getCollsmanDegrees() {
		float angle;
		
		if(prefs.getBoolean("REFERENCE_INHG", false)) {
			angle = (AltitudeUtils.hpaToInHg(referencePressure) - 28.1f) * 100;
		} else {
			// there are 100 units for the Collsman for 50 hPa
			// so each hPa is 2 Collsman
			// and 925 hPa is the off point for 0
			angle = (referencePressure - 925f) * 2;
		}
		
		return angle;
	}

	private float getAltitude() {
		// Combines the averaged reading with the reference pressure and asks for feet when
		// ALTITUDE_SCALE_FEET is set; the result drives all three needles.
		return AltitudeUtils.pressureAltitude(currentPressure, referencePressure, prefs.getBoolean("ALTITUDE_SCALE_FEET", false));
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		Log.d(TAG, "Sensor " + sensor + " changed accuracy to " + accuracy);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if(event.sensor.equals(pressureSensor)) {
			// moving average over the last 20 readings
			pressureSamples.add((double) event.values[0]);
			// Drops the oldest readings so that at most 20 remain; after 25 readings the list
			// holds readings 6 to 25, about two seconds at the requested rate.
			while(pressureSamples.size() > 20) {
				pressureSamples.remove(0);
			}
			double sum = 0;
			for(Double v : pressureSamples) {
				sum += v;
			}
			sum /= pressureSamples.size();
			currentPressure = (float) sum;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		float a = angleOf(event.getX(), event.getY());

		if(event.getAction() == MotionEvent.ACTION_DOWN) {
			// A down event only records the start angle, so the pressure changes only while the
			// finger moves.
			touchAngle = a;
		} else if(event.getAction() == MotionEvent.ACTION_MOVE) {
			float delta = a - touchAngle;

			// keep the step in (-180, 180] when the finger crosses the +/-180 degree line
			if(delta > 180) {
				delta -= 360;
			}
			if(delta < -180) {
				delta += 360;
			}

			// Applies 0.05 hPa per degree of drag, or 18 hPa per full turn: moving from 170 to
			// -170 degrees gives -340, which wraps to 20, so the pressure rises by 1.0.
			delta *= 0.05f;

			referencePressure += delta;

			// Keeps the setting within 952 to 1070; for example, 1069.5 plus 1.0 becomes 1070.
			referencePressure = Math.min(referencePressure, MAX_PRESSURE);
			referencePressure = Math.max(referencePressure, MIN_PRESSURE);

			// The next move is measured from here, so the changes add up one step at a time.
			touchAngle = a;

			SharedPreferences.Editor editor = prefs.edit();

			editor.putFloat("PRESSURE_ADJUST", referencePressure);
			editor.apply();
		}
		return true;
	}

	/**
	 * atan2 works in screen coordinates, where y grows downward, so the angle in (-180, 180]
	 * increases clockwise, with 0 pointing right of the centre.
	 */
	private float angleOf(float x, float y) {
		float centerX = width / 2f;
		float centerY = height / 2f;

		return (float) Math.toDegrees(Math.atan2(y - centerY, x - centerX));
	}

	/**
	 * Sets and saves the pressure as given, without the clamp that onTouch applies;
	 * CalibrationActivity calls this from its worker thread.
	 */
	public void setReferencePressure(double pressure) {
		referencePressure = (float) pressure;

		SharedPreferences.Editor editor = prefs.edit();

		editor.putFloat("PRESSURE_ADJUST", referencePressure);
		editor.apply();
	}

	private GaugeRenderer renderer;
	private Bitmap dialBuffer;
	private SharedPreferences prefs;
	private SensorManager sensorManager;
	private Sensor pressureSensor;
	private ScaledImage baseDial;
	private ScaledImage baseFeetDial;
	private ScaledImage altitudePressureDial;
	private ScaledImage altitudePressureInhgDial;
	private ScaledImage tenThousandFeetDial;
	private ScaledImage needleSmall;
	private ScaledImage needle;
	private ScaledImage circle;
	private ScaledImage scaledBase;
	private ScaledImage scaledBaseFeet;
	private ScaledImage scaledAltitudePressure;
	private ScaledImage scaledAltitudePressureInhg;
	private ScaledImage scaledTenThousandFeet;
	private ScaledImage scaledNeedleSmall;
	private ScaledImage scaledNeedle;
	private ScaledImage scaledCircle;
	
	private float touchAngle;
	/**
	 * Holds the last 20 or fewer raw readings for the moving average.
	 */
	private List<Double> pressureSamples = new ArrayList<>();

	private float referencePressure = STANDARD_ATMOSPHERE;
	private float currentPressure = STANDARD_ATMOSPHERE;
	private int width;
	private int height;
	
	/**
	 * One matrix is reused for every layer; each use begins with setTranslate, which resets it.
	 */
	private Matrix matrix = new Matrix();

	/**
	 * Ratio of the shorter canvas side to the base image's width.
	 */
	private float scale = 1.0f;

	// Set by the scaling thread and read by the drawing thread.
	private volatile boolean imagesReady;

	private int dotCount;

	private long lastDotTime;
}
