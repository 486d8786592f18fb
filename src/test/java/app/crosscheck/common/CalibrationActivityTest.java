package app.crosscheck.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CalibrationActivityTest {

	@Test
	public void layoutViewsAndHardCodedStringIdsResolve() {
		ActivityController<CalibrationActivity> controller = Robolectric.buildActivity(CalibrationActivity.class).create();
		CalibrationActivity activity = controller.get();
		int[] texts = { ViewIds.statusText, ViewIds.name1, ViewIds.name2, ViewIds.name3, ViewIds.pressure1,
				ViewIds.pressure2, ViewIds.pressure3, ViewIds.distance1, ViewIds.distance2, ViewIds.distance3 };
		for (int id : texts) {
			assertTrue(activity.findViewById(id) instanceof TextView);
		}
		assertEquals(View.INVISIBLE, activity.findViewById(ViewIds.interpolationTable).getVisibility());
		assertEquals("hPa", activity.getString(StringIds.hectoPascal));
		assertEquals("inHg", activity.getString(StringIds.inches_mercury));
		assertEquals("Calibration failed", activity.getString(StringIds.calibration_failed));
		assertEquals("Settings", activity.getString(StringIds.menu_settings));
		controller.destroy();
	}
}
