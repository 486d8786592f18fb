/*
 * Finds a reference pressure from nearby METAR stations and hands it to the altimeter view.
 * onCreate starts a worker thread running run, which loads the station file from assets, builds a
 * Locator, waits for a location and asks the locator for a report. The worker then sets the view's
 * pressure, shows a toast and finishes the activity. Locations arrive through onResume and
 * requestLocation, either as a recent cached fix or from GPS and network updates, and are stored
 * in the volatile location field. Locator callbacks fill the three table rows, and clearing
 * calibrating stops the worker at its next check.
 */
package app.crosscheck.common;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import geodesy.GeoMath;
import locating.LocationListener2;
import locating.Locator;
import metar.MetarReport;
import metar.Station;
import metar.StationCacheReader;

import java.io.InputStream;
import java.text.DecimalFormat;

public class CalibrationActivity extends Activity implements Runnable, LocationListener, ActivityCompat.OnRequestPermissionsResultCallback, LocationListener2 {

	private static final String TAG = CalibrationActivity.class.getSimpleName();
	private TextView statusText;
	private Locator stationFinder;
	/**
	 * Written by the location callbacks and polled by the worker thread, so it is volatile.
	 */
	private volatile Location location;
	private SharedPreferences prefs;
	private DecimalFormat pressureFormat;
	private DecimalFormat distanceFormat;
	private View interpolationTable;
	private TextView name1;
	private TextView pressure1;
	private TextView distance1;
	private TextView name2;
	private TextView pressure2;
	private TextView distance2;
	private TextView name3;
	private TextView pressure3;
	private TextView distance3;
	private volatile boolean calibrating = true;
	/**
	 * Counts the 200 ms pauses in updateStation; it is never reset, so one activity instance
	 * pauses at most 20 times, 4 s in all.
	 */
	private int pausedUpdates = 0;
	private LocationManager locationManager;
	/**
	 * The last known fix, which the worker falls back to when no fresh update arrives within 5 s.
	 */
	private volatile Location staleLocation;

	// newest of the last known GPS, network and passive locations
	@SuppressLint("MissingPermission")
	private Location getBestLastLocation() {
		Location loc = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		Location loc2 = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		Location loc3 = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);

		// A provider with no fix is skipped; if all three providers return null, the result is
		// null.
		if(loc == null || loc2 != null && loc2.getTime() > loc.getTime()) {
			loc = loc2;
		}

		if(loc == null || loc3 != null && loc3.getTime() > loc.getTime()) {
			loc = loc3;
		}

		return loc;
	}

	private void requestLocation() {
		int permission = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);

		if(permission != PackageManager.PERMISSION_GRANTED) {
			// Uses request code 0; the answer arrives in onRequestPermissionsResult, which calls
			// this method again when the permission is granted.
			ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, 0);
		} else {
			staleLocation = getBestLastLocation();
			Log.d(TAG, "Got last location: " + staleLocation);

			// A cached fix younger than 5 minutes (300000 ms) is used at once; an older or missing
			// fix leads to live updates instead.
			if(staleLocation != null && System.currentTimeMillis() - staleLocation.getTime() < 1000 * 60 * 5) {
				Log.d(TAG, "Got valid last location.");
				onLocationChanged(staleLocation);
			} else {
				if(staleLocation != null) {
					Log.d(TAG, "location age: " + (System.currentTimeMillis() - staleLocation.getTime()) / (1000 * 60) + " minutes.");
				}
				Log.d(TAG, "Requesting updates.");
				// Asks for updates every 500 ms with no minimum distance; onPause removes them.
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 500, 0, this);
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 500, 0, this);
			}
		}

	}

	/**
	 * Fills one table row on the UI thread, then pauses the calling thread for 200 ms, but only on
	 * the first 20 calls.
	 */
	private void updateStation(final TextView nameView, final TextView pressureView, final TextView distanceView, final Station station, final Double pressure) {
		
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				nameView.setText(station.getStationId());
				// A null pressure clears the field; otherwise the pressure is shown in hPa, or
				// converted to inHg when REFERENCE_INHG is set.
				if(pressure != null) {
					if(prefs.getBoolean("REFERENCE_INHG", false)) {
						pressureView.setText(pressureFormat.format(AltitudeUtils.hpaToInHg(pressure.floatValue())));
					} else {
						pressureView.setText(pressureFormat.format(pressure));
					}
				} else {
					pressureView.setText("");
				}

				// The distance from the current location is divided by 1000 and shown with one
				// decimal.
				double dist = GeoMath.haversineDistance(
						location.getLatitude(),
						location.getLongitude(),
						station.getLatitude(),
						station.getLongitude()) / 1000.0;
				distanceView.setText(distanceFormat.format(dist));
			}
		});

		if(pausedUpdates < 20) {
			pausedUpdates++;
			AltitudeUtils.sleep(200);
		}
	}

	@Override
	public void onAnchor(Station station, Double pressure) {
		// An empty first name means this is the first anchor report, so the status switches and
		// the hidden table is shown once.
		if(name1.getText().length() == 0) {
			showStatus(StringIds.interpolating_pressure);
			
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if(interpolationTable.getVisibility() != View.VISIBLE) {
						interpolationTable.setVisibility(View.VISIBLE);
					}
				}
			});
		}
		updateStation(name1, pressure1, distance1, station, pressure);
		Log.d(TAG, "1 Station: " + station.getStationId() + ", p: " + pressure);
	}

	@Override
	public void onCheck(Station station, Double pressure) {
		updateStation(name3, pressure3, distance3, station, pressure);
		Log.d(TAG, "3 Station: " + station.getStationId() + ", p: " + pressure);
	}

	@Override
	public void onProbe(Station station, Double pressure) {
		updateStation(name2, pressure2, distance2, station, pressure);
		Log.d(TAG, "2 Station: " + station.getStationId() + ", p: " + pressure);
	}

	public void cancelCalibration(View sender) {
		calibrating = false;
		finish();
	}


	public void showStatus(final int message) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				statusText.setText(message);
			}
		});
	}
	
	public void showToast(final String message) {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Toast t = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG);
				t.show();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.activity_calibration);

		statusText = findViewById(ViewIds.statusText);
		interpolationTable = findViewById(ViewIds.interpolationTable);

		name1 = findViewById(ViewIds.name1);
		pressure1 = findViewById(ViewIds.pressure1);
		distance1 = findViewById(ViewIds.distance1);

		name2 = findViewById(ViewIds.name2);
		pressure2 = findViewById(ViewIds.pressure2);
		distance2 = findViewById(ViewIds.distance2);

		name3 = findViewById(ViewIds.name3);
		pressure3 = findViewById(ViewIds.pressure3);
		distance3 = findViewById(ViewIds.distance3);

		prefs = getSharedPreferences("REALALTIMETER_SETTINGS", Context.MODE_PRIVATE);

		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Pressure is shown with two fixed decimals, so 1013.2 becomes 1013.20; distance is shown
		// with one.
		pressureFormat = new DecimalFormat("####.00");
		distanceFormat = new DecimalFormat("####.0");
		Thread t = new Thread(this);
		t.setName("interpolation thread");
		t.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Lets the worker stop at its next check if the activity is destroyed without a cancel.
		calibrating = false;
	}

	@Override
	public void onLocationChanged(Location l) {
		Log.d(TAG, "onLocationChanged. Location source: " + l.getProvider() + ", age: " + (System.currentTimeMillis() - l.getTime()) / (1000 * 60) + " minutes.");
		location = l;
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.d(TAG, "onPause");
		if(locationManager != null) {
			locationManager.removeUpdates(this);
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
		Log.d(TAG, "onProviderDisabled: " + provider);
		
	}

	@Override
	public void onProviderEnabled(String provider) {
		Log.d(TAG, "onProviderEnabled: " + provider);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		boolean granted = false;
		for(int i = 0; i < permissions.length; i++) {
			// Guards against a grantResults array shorter than permissions; any granted
			// fine-location entry restarts the location request.
			if(i < grantResults.length && permissions[i].equals(Manifest.permission.ACCESS_FINE_LOCATION) && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
				requestLocation();
				granted = true;
			}
		}
		
		// Without the permission there is no location to calibrate from, so the activity closes.
		if(!granted) {
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "onResume");
		// Cleared so that the worker's fallback only uses a fix read during this resume.
		staleLocation = null;
		requestLocation();
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle arg2) {
		Log.d(TAG, "onStatusChanged: " + provider + ", " + status);
	}

	@Override
	public void run() {
		try {
			showStatus(StringIds.loading_stations_text);
			InputStream is = getAssets().open("metarstations.bin");
			
			// These checks let a cancel during loading stop the worker before the next slow step.
			if(!calibrating) {
				return;
			}

			StationCacheReader scr =  new StationCacheReader(is);
			
			if(!calibrating) {
				return;
			}

			stationFinder = new Locator(scr);
			stationFinder.setListener(this);
			
			if(!calibrating) {
				return;
			}

			showStatus(StringIds.waiting_for_location);
			Log.d(TAG, "Waiting for location.");

			long startWaitLocation = System.currentTimeMillis();
			// Polls every 500 ms. After 5 s without an update it falls back to staleLocation; if
			// that is null, the loop keeps waiting for a live fix or a cancel.
			while(calibrating && location == null) {
				AltitudeUtils.sleep(500);
				if(location == null && System.currentTimeMillis() - startWaitLocation > 5000) {
					Log.d(TAG, "Waited too long for location update, using stale location.");
					location = staleLocation;
				}
			}

			if(!calibrating) {
				return;
			}

			Log.d(TAG, "Trying to get pressure for " + location);

			showStatus(StringIds.sorting_metar_stations);

			MetarReport r = stationFinder.locate(location.getLatitude(), location.getLongitude(), 0.0, null);
			
			if(!calibrating) {
				return;
			}
			
			Log.d(TAG, "Got pressure: " + r);

			// When a report arrives but no view is registered, nothing is set or shown, and the
			// activity still finishes below.
			if(r != null && AltimeterViewHolder.getView() != null) {
				AltimeterViewHolder.getView().setReferencePressure(r.getPressure());

				String str = getString(StringIds.pressure_success) + " ";

				if(prefs.getBoolean("REFERENCE_INHG", false)) {
					double pr = AltitudeUtils.hpaToInHg((float) r.getPressure());
					str += pressureFormat.format(pr) + " " + getString(StringIds.inches_mercury);
				} else {
					str += pressureFormat.format(r.getPressure()) + " " + getString(StringIds.hectoPascal);
				}

				showToast(str);
			} else if(r == null) {
				showToast(getString(StringIds.no_pressure_found));
			}
			// cancelCalibration ignores its argument, so passing null is enough; it clears
			// calibrating and finishes the activity.
			cancelCalibration(null);
		} catch(Exception e) {
			Log.e(TAG, "Error in run:", e);
			// Any exception while loading, locating or reporting ends the activity with a failure
			// toast.
			cancelCalibration(null);
			showToast(getString(StringIds.calibration_failed));
		}
	}
}
