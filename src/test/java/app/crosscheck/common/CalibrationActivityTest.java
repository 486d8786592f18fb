/*
 * Robolectric tests of CalibrationActivity as the launcher's menu starts it: the location
 * permission request, use of a recent last location or a wait for an update, the METAR fetch from
 * a local MetarServer that serves stubs/reports.txt, the station table, and the resulting toast.
 * System properties send the fetcher's primary and backup URLs to that server or to closed ports.
 * Each test waits for the toast with await, which runs the main looper while background work posts
 * its results back. A calibration must also reach the launcher's view and the preferences file.
 */
package app.crosscheck.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import metarserver.MetarServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * CalibrationActivity as the launcher's menu opens it, with the METAR stand-in serving
 * stubs/reports.txt. 50.3 N 8.9 E lies among the German stations, 37.9 km from EDDF.
 */
@RunWith(RobolectricTestRunner.class)
public class CalibrationActivityTest {

	/**
	 * The same array serves as the expected request and as the granted permission.
	 */
	private static final String[] FINE = { Manifest.permission.ACCESS_FINE_LOCATION };
	private MetarServer server;
	private AltimeterActivity launcher;

	@Before
	public void startServer() throws IOException {
		// Port 0 lets the system choose a free port, which getPort reports.
		server = new MetarServer(0, Files.readAllLines(Paths.get("stubs/reports.txt")));
		pointAt(server.getPort(), server.getPort());
	}

	@After
	public void stopServer() {
		server.stop();
		// Clearing the properties keeps them from reaching other test classes in the same JVM.
		System.clearProperty("metar.primary.url");
		System.clearProperty("metar.backup.url");
	}

	static void pointAt(int primaryPort, int backupPort) {
		// Each URL ends in stationString= so that station ids can be appended to it.
		System.setProperty("metar.primary.url", "http://127.0.0.1:" + primaryPort + "/httpparam?dataSource=metars&stationString=");
		System.setProperty("metar.backup.url", "http://127.0.0.1:" + backupPort + "/httpparam?dataSource=metars&stationString=");
	}

	static int closedPort() throws IOException {
		// The socket closes when try ends, so nothing listens on the returned port afterwards
		// unless something else binds it.
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			return socket.getLocalPort();
		}
	}

	static ShadowLocationManager locations() {
		return shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
	}

	static Location fix(double lat, double lon, long ageMillis) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lon);
		// The location's time is now minus ageMillis, which the activity compares to decide
		// whether the last location is recent enough.
		location.setTime(System.currentTimeMillis() - ageMillis);
		return location;
	}

	/** Location permission and a last GPS fix of the given age. */
	static void grantWithLastFix(double lat, double lon, long ageMillis) {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(FINE);
		locations().setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(lat, lon, ageMillis));
	}

	/** Starts the launcher and opens the calibration from its menu. */
	ActivityController<CalibrationActivity> openFromMenu() {
		// The launcher is kept so that a later check can read the dial it shows after a
		// calibration.
		launcher = Robolectric.buildActivity(AltimeterActivity.class).setup().get();
		assertTrue(shadowOf(launcher).clickMenuItem(StringIds.calibrate));
		// Building from the started intent mirrors a real start from the menu.
		return Robolectric.buildActivity(CalibrationActivity.class, shadowOf(launcher).getNextStartedActivity()).setup();
	}

	static void await(BooleanSupplier done) throws InterruptedException {
		// This tries up to 400 rounds of 50 ms, about 20 s; each idle runs what background threads
		// posted to the main looper.
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	static String calibrated(CalibrationActivity activity) throws InterruptedException {
		// A toast marks the end of a calibration, whatever its outcome; the activity must then be
		// finishing.
		await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertTrue(activity.isFinishing());
		return ShadowToast.getTextOfLatestToast();
	}

	static String text(CalibrationActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void layoutViewsAndHardCodedStringIdsResolve() {
		// Only create() runs, without an intent, so the layout is inflated and nothing else
		// starts.
		ActivityController<CalibrationActivity> controller = Robolectric.buildActivity(CalibrationActivity.class).create();
		CalibrationActivity activity = controller.get();
		int[] texts = { ViewIds.statusText, ViewIds.name1, ViewIds.name2, ViewIds.name3, ViewIds.pressure1,
				ViewIds.pressure2, ViewIds.pressure3, ViewIds.distance1, ViewIds.distance2, ViewIds.distance3 };
		for (int id : texts) {
			assertTrue(activity.findViewById(id) instanceof TextView);
		}
		// The table stays hidden until a calibration fills it.
		assertEquals(View.INVISIBLE, activity.findViewById(ViewIds.interpolationTable).getVisibility());
		assertEquals("hPa", activity.getString(StringIds.hectoPascal));
		assertEquals("inHg", activity.getString(StringIds.inches_mercury));
		assertEquals("Calibration failed", activity.getString(StringIds.calibration_failed));
		assertEquals("Settings", activity.getString(StringIds.menu_settings));
		controller.destroy();
	}

	@Test
	public void asksForLocationPermissionThenCarriesOnOrFinishes() {
		ActivityController<CalibrationActivity> denied = openFromMenu();
		assertArrayEquals(FINE, shadowOf(denied.get()).getLastRequestedPermission().requestedPermissions);
		// A denied permission ends the activity.
		denied.get().onRequestPermissionsResult(0, FINE, new int[] { PackageManager.PERMISSION_DENIED });
		assertTrue(denied.get().isFinishing());

		ActivityController<CalibrationActivity> granted = openFromMenu();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(FINE);
		granted.get().onRequestPermissionsResult(0, FINE, new int[] { PackageManager.PERMISSION_GRANTED });
		assertFalse(granted.get().isFinishing());
		// Once permission is granted, the activity registers itself for GPS updates.
		assertTrue(locations().getLocationUpdateListeners(LocationManager.GPS_PROVIDER).contains(granted.get()));
		denied.destroy();
		granted.destroy();
	}

	@Test
	public void recentLastFixIsUsedAtOnce() throws InterruptedException {
		grantWithLastFix(50.3, 8.9, 60_000);
		CalibrationActivity activity = openFromMenu().get();
		// A location 60 s old is used directly, so no updates are requested.
		assertTrue(locations().getLocationUpdateListeners().isEmpty());
		calibrated(activity);
		assertEquals("EDDF", text(activity, ViewIds.name1));
	}

	@Test
	public void olderLastFixWaitsForTheFirstUpdateOrFiveSeconds() throws InterruptedException {
		// Ten minutes old, beside EDDM.
		grantWithLastFix(48.4, 11.7, 600_000);
		CalibrationActivity updated = openFromMenu().get();
		assertTrue(locations().getLocationUpdateListeners(LocationManager.GPS_PROVIDER).contains(updated));
		assertTrue(locations().getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).contains(updated));
		// simulateLocation delivers the new location to the registered listeners.
		locations().simulateLocation(fix(50.3, 8.9, 0));
		calibrated(updated);
		assertEquals("EDDF", text(updated, ViewIds.name1));

		// The update also became the passive provider's last fix.
		ShadowToast.reset();
		grantWithLastFix(48.4, 11.7, 600_000);
		// Without this, the EDDF location delivered above would be found as the passive provider's
		// last location.
		locations().setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, null);
		long start = System.currentTimeMillis();
		CalibrationActivity waited = openFromMenu().get();
		calibrated(waited);
		// No update arrives, so the activity waits at least 5 s and then uses the ten-minute-old
		// location beside EDDM.
		assertTrue(System.currentTimeMillis() - start >= 5000);
		assertEquals("EDDM", text(waited, ViewIds.name1));
	}

	@Test
	public void calibrationSetsTheInterpolatedPressureOnTheLaunchersAltimeter() throws InterruptedException {
		grantWithLastFix(50.3, 8.9, 60_000);
		CalibrationActivity activity = openFromMenu().get();
		// The hPa value has four digits before the point and two after it.
		Matcher toast = Pattern.compile("Reference pressure set to (\\d{4}\\.\\d\\d) hPa").matcher(calibrated(activity));
		assertTrue(toast.matches());

		assertEquals(View.VISIBLE, activity.findViewById(ViewIds.interpolationTable).getVisibility());
		assertEquals("EDDF", text(activity, ViewIds.name1));
		// Pressures show two decimals and distances show kilometres with one decimal.
		assertEquals("1013.00", text(activity, ViewIds.pressure1));
		assertEquals("37.9", text(activity, ViewIds.distance1));
		for (int[] row : new int[][] { { ViewIds.name2, ViewIds.pressure2, ViewIds.distance2 },
				{ ViewIds.name3, ViewIds.pressure3, ViewIds.distance3 } }) {
			assertTrue(text(activity, row[0]).matches("[A-Z]{4}"));
			assertTrue(text(activity, row[1]).matches("10\\d\\d\\.\\d\\d"));
			assertTrue(text(activity, row[2]).matches("\\d+\\.\\d"));
		}

		float hpa = Float.parseFloat(toast.group(1));
		assertTrue(hpa > 1009 && hpa < 1016);
		// The angle follows the rule (hpa - 925) * 2 on the launcher's still-running view, so the
		// calibration reached it directly.
		assertEquals((hpa - 925) * 2, AltimeterActivityTest.shownView(launcher).getCollsmanDegrees(), 0.02f);
		SharedPreferences prefs = activity.getSharedPreferences("REALALTIMETER_SETTINGS", Context.MODE_PRIVATE);
		assertEquals(hpa, prefs.getFloat("PRESSURE_ADJUST", 0), 0.005f);

		// commit writes synchronously, so the next calibration already reads inHg.
		prefs.edit().putBoolean("REFERENCE_INHG", true).commit();
		ShadowToast.reset();
		String inHg = calibrated(openFromMenu().get());
		// The second calibration gets the same pressure, shown in inHg with US number format.
		assertEquals(String.format(Locale.US, "Reference pressure set to %.2f inHg", hpa / 33.8639f), inHg);
	}

	@Test
	public void withoutThreeEnclosingStationsNoPressureIsFound() throws InterruptedException {
		// North of every station.
		grantWithLastFix(56.0, 10.0, 60_000);
		assertEquals("No pressure found for this location", calibrated(openFromMenu().get()));
	}

	@Test
	public void failedPrimaryServerFallsBackToTheBackupAndBothFailing() throws IOException, InterruptedException {
		grantWithLastFix(50.3, 8.9, 60_000);
		// The primary refuses the connection, so the report must come from the backup.
		pointAt(closedPort(), server.getPort());
		assertTrue(calibrated(openFromMenu().get()).startsWith("Reference pressure set to"));

		ShadowToast.reset();
		pointAt(closedPort(), closedPort());
		// When both servers refuse, the toast shows the calibration_failed string.
		assertEquals("Calibration failed", calibrated(openFromMenu().get()));
	}

	@Test
	public void cancelButtonStopsTheCalibration() throws InterruptedException {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(FINE);
		CalibrationActivity activity = openFromMenu().get();
		ViewGroup layout = (ViewGroup) activity.findViewById(ViewIds.statusText).getParent();
		// The test takes the layout's last child as the cancel button.
		layout.getChildAt(layout.getChildCount() - 1).performClick();
		assertTrue(activity.isFinishing());
		locations().simulateLocation(fix(50.3, 8.9, 0));
		// A location and 1.5 s of background time after the cancel must not lead to any toast.
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowToast.getTextOfLatestToast());
	}
}
