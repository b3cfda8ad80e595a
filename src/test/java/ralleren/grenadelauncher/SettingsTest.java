/*
 * Checks that each preference key changes the running launcher, using one installed app and the
 * default shared preferences. Most settings are written through set, which commits and then idles
 * the main looper so the launcher's reaction to the change has run. Tile views are built fresh
 * from the first grid's adapter, so they show the current size, alpha and layout settings. The
 * restart and wipe flags end the process, so assertExits turns the exit into an exception and
 * checks that the flag was cleared first.
 */
package ralleren.grenadelauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.security.Permission;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	ActivityController<MainActivity> controller;
	MainActivity activity;
	SharedPreferences preferences;

	@Before
	public void startWithApps() {
		Start.install("Mail");
		controller = Start.startLauncher();
		activity = controller.get();
		preferences = PreferenceManager.getDefaultSharedPreferences(activity);
	}

	void set(String key, String value) {
		preferences.edit().putString(key, value).commit();
		shadowOf(Looper.getMainLooper()).idle();
	}

	// A fresh tile view of the first app, as the first page's grid makes it now
	View tile() {
		GridView grid = LauncherTest.firstGrid(activity);
		// A null convertView forces a new view rather than a recycled one built under the old
		// settings.
		return grid.getAdapter().getView(0, null, grid);
	}

	int tabsVisibility() {
		return activity.findViewById(R.id.pagerTabStrip).getVisibility();
	}

	// Sets the flag and expects System.exit, which a security manager turns into an exception
	void assertExits(String key) {
		// Allowing every permission lets the rest of the test run under this manager; only
		// checkExit throws.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			// The exit comes from the preference listener during commit, so the exception leaves
			// this call and fail is never reached.
			preferences.edit().putBoolean(key, true).commit();
			fail("the launcher did not exit");
		} catch (SecurityException e) {
		} finally {
			// Removed in finally so that other tests do not run under the throwing manager.
			System.setSecurityManager(null);
		}
		// The default of true means that a missing key also fails; the launcher must have written
		// false before exiting.
		assertFalse(preferences.getBoolean(key, true));
	}

	@Test
	public void settingsMenuOpensThePreferences() {
		shadowOf(activity).clickMenuItem(R.id.menu_launcher_settings);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());
		SettingsActivity settings =
				Robolectric.buildActivity(SettingsActivity.class, started).setup().get();
		for (String key : new String[] {"key_icon_size", "key_icon_alpha", "key_text_size",
				"key_grid_width", "key_grid_height", "key_layout", "key_display_tabs",
				"key_orientation", "key_notification_bar", "key_interface_lock",
				"key_restart_launcher", "key_wipe_data"})
			assertNotNull(key, settings.findPreference(key));
	}

	@Test
	public void gridSettingsTakeEffect() {
		set("key_icon_size", "40");
		set("key_icon_alpha", "100");
		set("key_text_size", "20");
		set("key_grid_width", "3");
		set("key_layout", "1");
		assertEquals(3, LauncherTest.firstGrid(activity).getNumColumns());
		View tile = tile();
		assertNull(tile.findViewById(R.id.tableRow1));
		assertEquals(20f, ((TextView) tile.findViewById(R.id.appLabel)).getTextSize(), 0.01);
		ImageView icon = (ImageView) tile.findViewById(R.id.appIcon);
		assertEquals(40, icon.getMinimumWidth());
		assertEquals(100, icon.getDrawable().getAlpha());
		set("key_icon_alpha", "300");
		// An alpha above the 0 to 255 range is written back as "255", so 300 becomes 255.
		assertEquals("255", preferences.getString("key_icon_alpha", null));
	}

	@Test
	public void nonNumericGridWidthGivesTheDefault() {
		set("key_grid_width", "");
		assertEquals(4, LauncherTest.firstGrid(activity).getNumColumns());
		// An empty width is not a number, so the grid uses 4 columns and the preference is
		// rewritten to "4".
		assertEquals("4", preferences.getString("key_grid_width", null));
	}

	@Test
	public void unknownLayoutGivesTiles() {
		set("key_layout", "7");
		assertNotNull(tile().findViewById(R.id.tableRow1));
	}

	@Test
	public void windowSettingsTakeEffect() {
		set("key_display_tabs", "2");
		assertEquals(View.VISIBLE, tabsVisibility());
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange();
		// Display-tabs value "2" shows the tab strip in portrait and hides it in landscape.
		assertEquals(View.GONE, tabsVisibility());
		set("key_orientation", "2");
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
		// Committed without idling; the test expects the fullscreen flag to be set already.
		preferences.edit().putBoolean("key_notification_bar", false).commit();
		assertTrue((activity.getWindow().getAttributes().flags
				& WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
	}

	@Test
	public void unknownDisplayTabsHidesTheTabs() {
		set("key_display_tabs", "9");
		// An unknown display-tabs value hides the strip.
		assertEquals(View.GONE, tabsVisibility());
	}

	@Test
	public void restartClearsItsFlagAndExits() {
		assertExits("key_restart_launcher");
	}

	@Test
	public void wipeDataDeletesTheSavedDataAndExits() {
		assertExits("key_wipe_data");
		// The whole data folder, with its group and application XML, must be gone after the wipe.
		assertFalse(new File(Environment.getExternalStorageDirectory(),
				"data/ralleren.grenadelauncher").exists());
	}
}
