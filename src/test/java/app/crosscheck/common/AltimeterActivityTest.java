/*
 * Robolectric tests that launch AltimeterActivity, draw its view into a bitmap with native
 * graphics, and probe pixels at polar positions on the dial. Pressure readings are fed through the
 * shadow sensor manager, drags are sent as touch events around the centre, and settings are
 * changed by ticking the check boxes of the started SettingsActivity. The shared helpers launch,
 * shownView, draw, drawDial, at and near must be used in that order: find the view, draw until the
 * hub appears, then compare colours. CalibrationActivityTest also uses shownView to read the
 * launcher's view after a calibration.
 */
package app.crosscheck.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.view.MotionEvent;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/**
 * The jobs that start from the launcher. Its view draws into a 400x300 bitmap, so the dial is
 * 300 wide, centred at (200, 150).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AltimeterActivityTest {

	/**
	 * Colours expected at probe points; near compares them with a tolerance, so filtered and
	 * antialiased edges still match.
	 */
	static final int HPA_DISC = Color.rgb(20, 40, 140);
	static final int INHG_DISC = Color.rgb(20, 110, 40);
	static final int METRE_RING = Color.rgb(235, 235, 235);
	static final int FEET_RING = Color.rgb(255, 200, 0);
	static final int NEEDLE = Color.rgb(255, 40, 40);
	static final int HUB = Color.rgb(128, 128, 128);

	/** Starts the launcher and returns the view that it shows. */
	static AltimeterView launch() {
		// setup() runs create, start and resume, so the activity has already posted its first
		// redraw.
		return shownView(Robolectric.buildActivity(AltimeterActivity.class).setup().get());
	}

	static AltimeterView shownView(AltimeterActivity launcher) {
		// The content frame's first child is the view that onCreate passed to setContentView.
		return (AltimeterView) ((ViewGroup) launcher.findViewById(android.R.id.content)).getChildAt(0);
	}

	static Bitmap draw(AltimeterView view) {
		// The helper at assumes this 400x300 size: the dial's centre is (200, 150) and its radius
		// is 150.
		Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** Draws until the scaled images are in use, i.e. the hub shows at the centre. */
	static Bitmap drawDial(AltimeterView view) throws InterruptedException {
		Bitmap bitmap = draw(view);
		// This tries up to 100 times, 50 ms apart, for about 5 s; if the hub never shows, the last
		// bitmap is returned and the caller's assertions fail.
		for (int i = 0; i < 100 && !near(bitmap.getPixel(200, 150), HUB); i++) {
			Thread.sleep(50);
			bitmap = draw(view);
		}
		return bitmap;
	}

	/** The pixel at the given share of the dial's radius, in the direction of degrees clockwise from 12. */
	static int at(Bitmap bitmap, double radiusShare, double degrees) {
		// Angles run clockwise from 12 o'clock with screen y pointing down, e.g. radiusShare 0.9
		// at 90 degrees gives pixel (335, 150).
		double a = Math.toRadians(degrees);
		return bitmap.getPixel((int) Math.round(200 + 150 * radiusShare * Math.sin(a)),
				(int) Math.round(150 - 150 * radiusShare * Math.cos(a)));
	}

	/**
	 * Alpha is ignored, and each RGB channel must differ by less than 10.
	 */
	static boolean near(int pixel, int color) {
		return Math.abs(Color.red(pixel) - Color.red(color)) < 10 && Math.abs(Color.green(pixel) - Color.green(color)) < 10
				&& Math.abs(Color.blue(pixel) - Color.blue(color)) < 10;
	}

	@Test
	public void gaugeShowsScalingMessageThenTheCentredDial() throws InterruptedException {
		AltimeterView view = launch();
		Bitmap first = draw(view);
		int white = 0;
		for (int x = 0; x < 400; x++) {
			// Row 140 lies just above the centre, where the scaling message is expected; only
			// exact white pixels count.
			white += first.getPixel(x, 140) == Color.WHITE ? 1 : 0;
		}
		assertTrue("Scaling images", white > 0);

		Bitmap dial = drawDial(view);
		assertTrue(near(dial.getPixel(200, 150), HUB));
		assertTrue(near(at(dial, 0.5, 270), HPA_DISC));
		assertTrue(near(at(dial, 0.9, 90), METRE_RING));
		assertTrue(near(at(dial, 0.9, 270), METRE_RING));
		assertTrue(near(at(dial, 0.7, 0), NEEDLE));
		// x = 20 and x = 380 lie outside the dial's span of 50 to 350, so they stay black.
		assertEquals(Color.BLACK, dial.getPixel(20, 150));
		assertEquals(Color.BLACK, dial.getPixel(380, 150));
	}

	@Test
	public void pressureReadingsAveragedOverTheLastTwentyTurnTheNeedles() throws InterruptedException {
		Context context = RuntimeEnvironment.getApplication();
		ShadowSensorManager sensors = shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
		// The sensor must be registered before setup(), or the view has no pressure sensor to
		// listen to when it starts.
		Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_PRESSURE);
		sensors.addSensor(sensor);
		ActivityController<AltimeterActivity> launcher = Robolectric.buildActivity(AltimeterActivity.class).setup();
		AltimeterView view = shownView(launcher.get());
		// 983.58 hPa is 250 m below 1013.25 hPa: the long needle turns a quarter, to 3 o'clock.
		// The first reading, 700, drops out of the average of the last 20.
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[] { 700f }).build());
		// These 20 equal readings fill the 20-reading window; if the 700 were still in it, the
		// mean would be (700 + 19 * 983.58) / 20 = 969.40.
		for (int i = 0; i < 20; i++) {
			sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[] { 983.58f }).build());
		}
		Bitmap dial = drawDial(view);
		// The needle is at 3 o'clock, and 12 and 9 o'clock show the disc, so the needle moved
		// instead of being drawn twice.
		assertTrue(near(at(dial, 0.7, 90), NEEDLE));
		assertTrue(near(at(dial, 0.7, 0), HPA_DISC));
		assertTrue(near(at(dial, 0.7, 270), HPA_DISC));
		// Closing the launcher, as a rotation does, stops the readings.
		launcher.pause().stop().destroy();
		// The view itself is the sensor listener, so destroying the activity must unregister it.
		assertFalse(sensors.hasListener(view));
	}

	static void touch(AltimeterView view, int action, double degrees) {
		double a = Math.toRadians(degrees);
		long now = SystemClock.uptimeMillis();
		// x uses cos and y uses sin with y pointing down, so here degrees run clockwise from 3
		// o'clock, unlike in at; all touches are 100 px from the centre.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action,
				(float) (200 + 100 * Math.cos(a)), (float) (150 + 100 * Math.sin(a)), 0));
	}

	static void drag(AltimeterView view, double fromDegrees, double toDegrees) {
		touch(view, MotionEvent.ACTION_DOWN, fromDegrees);
		// The loop moves in 30-degree steps and stops only on exact equality, so each span must be
		// a multiple of 30: 210, -360, 3600 and -7200 all are.
		for (double d = fromDegrees; Math.abs(d - toDegrees) > 1e-6;) {
			d += Math.signum(toDegrees - fromDegrees) * 30;
			touch(view, MotionEvent.ACTION_MOVE, d);
		}
		touch(view, MotionEvent.ACTION_UP, toDegrees);
	}

	@Test
	public void draggingAroundTheCentreAdjustsSavesAndRestoresTheReference() {
		AltimeterView view = launch();
		draw(view);
		SharedPreferences prefs = view.getContext().getSharedPreferences("REALALTIMETER_SETTINGS", Context.MODE_PRIVATE);
		// Clockwise from 3 o'clock over 9 o'clock, where the angle wraps: 210 degrees, 10.5 hPa.
		drag(view, 0, 210);
		// 210 degrees give 10.5 hPa, i.e. 0.05 hPa per degree: 1013.25 + 10.5 = 1023.75.
		assertEquals(1023.75f, prefs.getFloat("PRESSURE_ADJUST", 0), 0.01f);
		drag(view, 210, -150);
		// -360 degrees subtract 18 hPa: 1023.75 - 18 = 1005.75.
		assertEquals(1005.75f, prefs.getFloat("PRESSURE_ADJUST", 0), 0.01f);
		drag(view, 0, 3600);
		// 3600 degrees would add 180 hPa, to 1185.75, but the reference stops at 1070.
		assertEquals(1070f, prefs.getFloat("PRESSURE_ADJUST", 0), 0.01f);
		drag(view, 0, -7200);
		// -7200 degrees would take away 360 hPa; the reference stops at 952.
		assertEquals(952f, prefs.getFloat("PRESSURE_ADJUST", 0), 0.01f);
		// A fresh launch reads the saved 952 and turns the window to (952 - 925) * 2 = 54 degrees.
		assertEquals((952f - 925f) * 2, launch().getCollsmanDegrees(), 0.01f);
	}

	@Test
	public void settingsSwitchFeetBaseAndInHgScale() throws InterruptedException {
		AltimeterActivity launcher = Robolectric.buildActivity(AltimeterActivity.class).setup().get();
		// The menu item id equals the string id used in onCreateOptionsMenu.
		shadowOf(launcher).clickMenuItem(StringIds.menu_settings);
		Intent intent = shadowOf(launcher).getNextStartedActivity();
		// The settings screen is built from the intent that the launcher started, so its check
		// boxes write to the same preferences file.
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
		((CheckBoxPreference) settings.findPreference("ALTITUDE_SCALE_FEET")).setChecked(true);
		((CheckBoxPreference) settings.findPreference("REFERENCE_INHG")).setChecked(true);

		AltimeterView view = shownView(launcher);
		// The launcher is not relaunched: the view it already shows must draw with the new
		// settings.
		Bitmap dial = drawDial(view);
		assertTrue(near(at(dial, 0.9, 90), FEET_RING));
		assertTrue(near(at(dial, 0.5, 270), INHG_DISC));
		// In inHg mode the angle is 182 degrees, not (1013.21 - 925) * 2 = 176.4 as the hPa rule
		// would give.
		view.setReferencePressure(29.92 * 33.8639);
		assertEquals(182f, view.getCollsmanDegrees(), 0.05f);
	}

	@Test
	public void menuOpensSettingsAndCalibration() {
		AltimeterActivity launcher = Robolectric.buildActivity(AltimeterActivity.class).setup().get();
		assertTrue(shadowOf(launcher).clickMenuItem(StringIds.menu_settings));
		// getNextStartedActivity removes the intent it returns, so the second check sees only the
		// calibration's intent.
		assertEquals(SettingsActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
		assertTrue(shadowOf(launcher).clickMenuItem(StringIds.calibrate));
		assertEquals(CalibrationActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
	}
}
