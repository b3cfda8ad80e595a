/*
 * Shows the preference screen inflated from R.xml.preferences.
 */
package ralleren.grenadelauncher;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Shows the launcher preferences. They are the default shared preferences, which MainActivity and
 * SectionsPagerAdapter listen to.
 */
public class SettingsActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This call needs super.onCreate to have run first, because PreferenceActivity sets up the
		// preference manager that it fills.
		addPreferencesFromResource(R.xml.preferences);
	}
}
