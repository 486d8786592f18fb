package app.crosscheck.common;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The settings screen: its check boxes write to the preferences file that AltimeterView and
 * CalibrationActivity read.
 */
public class SettingsActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getPreferenceManager().setSharedPreferencesName("REALALTIMETER_SETTINGS");
		addPreferencesFromResource(PreferenceIds.preferences);
	}
}
