/*
 * Drives MainActivity under Robolectric and checks what the launcher shows, saves and starts. Each
 * test begins from the same three installed apps, and asserts on the pager's page titles, the
 * labels in each group, and the XML files written under external storage. Dialog edits go through
 * longPress and then apply, which idles the main looper so posted work lands before any assertion.
 * Some tests start a second launcher on the same saved files to check that state persists, which
 * means files written earlier in a test shape the later start.
 */
package ralleren.grenadelauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

	/**
	 * Class name Start.install gives the Mail app: the com.example.mail package plus the label and
	 * "Activity".
	 */
	static final String MAIL = "com.example.mail.MailActivity";

	/**
	 * Kept so tests can drive lifecycle steps such as configurationChange or destroy on the first
	 * launcher.
	 */
	ActivityController<MainActivity> controller;
	MainActivity activity;

	@Before
	public void startWithApps() {
		// Apps must be installed before startLauncher so that the first scan finds them; sorted
		// with the launcher's own entry they read Clock, Launcher, Mail, Maps, which makes Mail
		// position 2.
		Start.install("Mail");
		Start.install("Maps");
		Start.install("Clock");
		controller = Start.startLauncher();
		activity = controller.get();
	}

	static Group group(MainActivity activity, int position) {
		// Assumes every root entry at a page position is a Group; the index follows the page
		// order, 0 for Apps.
		return (Group) activity.mRootGroup.get(position);
	}

	static List<String> labels(Group group) {
		List<String> labels = new ArrayList<String>();
		for (GroupItem item : group.getGroupList())
			labels.add(item.getLabel());
		return labels;
	}

	static List<String> titles(MainActivity activity) {
		List<String> titles = new ArrayList<String>();
		// Titles come from the pager's current adapter, so they follow whichever adapter is
		// showing, such as the hidden-apps one.
		for (int i = 0; i < activity.mViewPager.getAdapter().getCount(); i++)
			titles.add(activity.mViewPager.getAdapter().getPageTitle(i).toString());
		return titles;
	}

	// The first page's grid: pages are added in front, so it is the last grid in the pager
	static GridView firstGrid(MainActivity activity) {
		GridView grid = null;
		for (int i = 0; i < activity.mViewPager.getChildCount(); i++)
			if (activity.mViewPager.getChildAt(i) instanceof GridView)
				grid = (GridView) activity.mViewPager.getChildAt(i);
		return grid;
	}

	static String savedXML(String kind, String className) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(),
				"data/ralleren.grenadelauncher/xml/" + kind + "/" + className + ".xml");
		// Returns null when the file is absent, which lets tests assert that an app's record was
		// deleted.
		return file.exists() ? new String(Files.readAllBytes(file.toPath())) : null;
	}

	// Long-presses the app at this position of the first page and returns the edit dialog
	AlertDialog longPress(int position) {
		GridView grid = firstGrid(activity);
		// The listener is called directly with a null view; the position picks the app in the
		// sorted grid.
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, position, position);
		// If the launcher showed no dialog in this test, this is null.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void apply(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs whatever the positive button posted, so grid and file updates are visible to the
		// assertions that follow.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void firstStartListsEveryLauncherAppInApps() throws Exception {
		assertEquals(Arrays.asList("Apps", "Misc", "Games"), titles(activity));
		assertEquals(Arrays.asList("Clock", "Launcher", "Mail", "Maps"), labels(group(activity, 0)));
		// The tests read the saved files by four-digit names: "0002" holds the Games group, and an
		// app's parent attribute uses the same names.
		assertTrue(savedXML("group", "0002").contains("label=\"Games\""));
		// At first start every app is filed under the first group.
		assertTrue(savedXML("application", MAIL).contains("parent=\"0000\""));
		assertTrue(savedXML("application", MainActivity.class.getName()).contains("Launcher"));
	}

	@Test
	public void laterStartRestoresGroupsAndAddsNewApps() throws Exception {
		// Moves Mail from Apps to Games in memory. Only setXML writes it out, so the second
		// launcher can restore it.
		Application mail = (Application) activity.mRootGroup.findItemByClassName(MAIL);
		group(activity, 0).remove(mail);
		group(activity, 2).add(mail);
		mail.setXML();
		Start.install("Notes");
		// The second launcher reads the saved groups and files Notes, which has no saved record,
		// under Apps.
		MainActivity later = Start.startLauncher().get();
		assertEquals(Arrays.asList("Apps", "Misc", "Games"), titles(later));
		assertEquals(Arrays.asList("Clock", "Launcher", "Maps", "Notes"), labels(group(later, 0)));
		assertEquals(Arrays.asList("Mail"), labels(group(later, 2)));
	}

	@Test
	public void laterStartPutsInstalledAppsInApps() {
		MainActivity later = Start.startLauncher().get();
		Start.install("Notes");
		// The listener is called directly with a package: URI, so no broadcast delivery is
		// involved.
		later.onPackageChangedListener(new Intent(Intent.ACTION_PACKAGE_ADDED,
				Uri.parse("package:com.example.notes")));
		assertEquals("Apps", group(later, 0).getLabel());
		assertTrue(labels(group(later, 0)).contains("Notes"));
	}

	@Test
	public void laterStartDropsAppsRemovedMeanwhile() throws Exception {
		shadowOf(activity.getPackageManager()).removeResolveInfosForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER),
				"com.example.mail");
		MainActivity later = Start.startLauncher().get();
		assertEquals(Arrays.asList("Clock", "Launcher", "Maps"), labels(group(later, 0)));
		// Starting without Mail's launcher entry drops Mail from the grid and deletes its saved
		// file.
		assertNull(savedXML("application", MAIL));
	}

	@Test
	public void tapStartsTheApp() {
		// Position 2 is Mail in the alphabetical grid.
		firstGrid(activity).performItemClick(null, 2, 2);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(MAIL, started.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED,
				started.getFlags());
	}

	@Test
	public void longPressRenamesAndMoves() throws Exception {
		// Renaming Mail to Zebra moves it to the end of the sorted grid, so the second long-press
		// uses position 3 to reach the same app.
		AlertDialog dialog = longPress(2);
		((EditText) dialog.findViewById(R.id.text_app_label)).setText("Zebra");
		apply(dialog);
		assertEquals(Arrays.asList("Clock", "Launcher", "Maps", "Zebra"), labels(group(activity, 0)));
		dialog = longPress(3);
		((Spinner) dialog.findViewById(R.id.spinner_app_group)).setSelection(2);
		apply(dialog);
		assertEquals(Arrays.asList("Zebra"), labels(group(activity, 2)));
		assertTrue(savedXML("application", MAIL).contains("parent=\"0002\""));
	}

	@Test
	public void longPressHidesOrUninstalls() throws Exception {
		// With uninstall checked, the rename is ignored and Mail keeps its label. Only the delete
		// intent goes out, and the app stays listed until a removal arrives.
		AlertDialog dialog = longPress(2);
		((CheckBox) dialog.findViewById(R.id.check_uninstall)).setChecked(true);
		((EditText) dialog.findViewById(R.id.text_app_label)).setText("Zebra");
		apply(dialog);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, started.getAction());
		assertEquals("package:com.example.mail", started.getDataString());
		assertEquals(Arrays.asList("Clock", "Launcher", "Mail", "Maps"), labels(group(activity, 0)));
		dialog = longPress(2);
		((CheckBox) dialog.findViewById(R.id.check_hidden)).setChecked(true);
		apply(dialog);
		assertEquals(Arrays.asList("Clock", "Launcher", "Maps"), labels(group(activity, 0)));
		assertTrue(savedXML("application", MAIL).contains("hidden=\"true\""));
	}

	@Test
	public void interfaceLockStopsTheEditDialog() {
		PreferenceManager.getDefaultSharedPreferences(activity).edit()
				.putBoolean("key_interface_lock", true).commit();
		// With the lock set, a long-press opens no dialog at all.
		assertNull(longPress(2));
	}

	@Test
	public void toggleHiddenShowsHiddenAppsAndUnhides() {
		AlertDialog dialog = longPress(2);
		((CheckBox) dialog.findViewById(R.id.check_hidden)).setChecked(true);
		apply(dialog);
		// Once Mail is hidden, the toggle swaps in a single Hidden page whose grid holds only
		// hidden apps, so Mail is at position 0 there.
		shadowOf(activity).clickMenuItem(R.id.menu_toggle_hidden);
		assertEquals(Arrays.asList("Hidden"), titles(activity));
		dialog = longPress(0);
		assertEquals("Mail", ((EditText) dialog.findViewById(R.id.text_app_label)).getText().toString());
		((CheckBox) dialog.findViewById(R.id.check_hidden)).setChecked(false);
		((Spinner) dialog.findViewById(R.id.spinner_app_group)).setSelection(1);
		apply(dialog);
		assertEquals(Arrays.asList("Mail"), labels(group(activity, 1)));
		// Back leaves hidden mode and brings back the normal pages.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(Arrays.asList("Apps", "Misc", "Games"), titles(activity));
		shadowOf(activity).clickMenuItem(R.id.menu_toggle_hidden);
		// Toggling on and then off again must restore the very same sections adapter, not a new
		// one.
		shadowOf(activity).clickMenuItem(R.id.menu_toggle_hidden);
		assertSame(activity.mSectionsPagerAdapter, activity.mViewPager.getAdapter());
	}

	@Test
	public void selectWallpaperOpensAChooser() {
		shadowOf(activity).clickMenuItem(R.id.menu_select_wallpaper);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, started.getAction());
		// The chooser wraps the wallpaper intent in EXTRA_INTENT.
		assertEquals(Intent.ACTION_SET_WALLPAPER,
				((Intent) started.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
	}

	@Test
	public void packageBroadcastsAddAndRemoveApps() throws Exception {
		// Robolectric registers the manifest's receiver without its data scheme; add it back
		for (ShadowApplication.Wrapper receiver : shadowOf(activity.getApplication())
				.getRegisteredReceivers())
			if (receiver.getIntentFilter().hasAction(Intent.ACTION_PACKAGE_ADDED))
				receiver.getIntentFilter().addDataScheme("package");
		Start.install("Notes");
		activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED,
				Uri.parse("package:com.example.notes")));
		activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED,
				Uri.parse("package:com.example.mail")));
		// Delivers both broadcasts before checking. Notes is added and Mail removed from Apps, and
		// Notes is saved under the first group.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("Clock", "Launcher", "Maps", "Notes"), labels(group(activity, 0)));
		assertTrue(savedXML("application", "com.example.notes.NotesActivity").contains("0000"));
	}

	@Test
	public void screenOffGoesBackToTheFirstPage() {
		// Leaves the first page so that the screen-off broadcast has something to undo.
		activity.mViewPager.setCurrentItem(2);
		activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, activity.mViewPager.getCurrentItem());
		// A destroyed launcher is left out once a new one starts
		controller.pause().stop().destroy();
		MainActivity later = Start.startLauncher().get();
		activity.mViewPager.setCurrentItem(2);
		later.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		// The old activity stays on page 2, so only the live launcher resets on screen off.
		assertEquals(2, activity.mViewPager.getCurrentItem());
	}

	@Test
	public void rotationAppliesTheLandscapeColumns() {
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange();
		shadowOf(Looper.getMainLooper()).idle();
		// The test expects six columns in landscape once the configuration change has been
		// processed.
		assertEquals(6, firstGrid(activity).getNumColumns());
	}
}
