package app.crosscheck.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;

/**
 * The app's start: shows one AltimeterView and redraws it every 100 ms while resumed. Its menu
 * opens the settings and the calibration.
 */
public class AltimeterActivity extends Activity implements Runnable {

	private static final int REDRAW_PERIOD = 100;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private AltimeterView altimeterView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		altimeterView = new AltimeterView(this, null);
		// A SurfaceView calls onDraw only once it is told that it draws.
		altimeterView.setWillNotDraw(false);
		setContentView(altimeterView);
	}

	@Override
	protected void onResume() {
		super.onResume();
		handler.post(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		handler.removeCallbacks(this);
	}

	@Override
	public void run() {
		altimeterView.invalidate();
		handler.postDelayed(this, REDRAW_PERIOD);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The title's string id doubles as the item id.
		menu.add(Menu.NONE, StringIds.menu_settings, Menu.NONE, StringIds.menu_settings);
		menu.add(Menu.NONE, StringIds.calibrate, Menu.NONE, StringIds.calibrate);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == StringIds.menu_settings) {
			startActivity(new Intent(this, SettingsActivity.class));
		} else if(item.getItemId() == StringIds.calibrate) {
			startActivity(new Intent(this, CalibrationActivity.class));
		} else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
}
