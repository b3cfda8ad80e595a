/*
 * Provides the fake-app install and launcher start that LauncherTest and SettingsTest reuse, and a
 * start method that runs the launcher once from the command line. install only registers apps with
 * the shadow package manager, so apps installed after startLauncher are not seen until a package
 * event or a new start. start installs the apps it is given, starts the launcher, prints one line
 * per group, such as "Apps: Clock Launcher Mail Maps", and writes a picture of the window.
 */
package ralleren.grenadelauncher;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start. Robolectric stands in for the Android host, which has no command line, so this does
 * the host's part: it installs the launcher apps named in -Dapps (comma separated), starts
 * MainActivity, prints each tab with its app labels and saves the window as target/start.png.
 * It is not a test; the README says how to run it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	// Adds a launcher activity <label>Activity in package com.example.<label>, with a solid icon
	static void install(String label) {
		// "Notes" gives package com.example.notes and class com.example.notes.NotesActivity.
		String packageName = "com.example." + label.toLowerCase();
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.name = packageName + "." + label + "Activity";
		info.activityInfo.packageName = packageName;
		info.activityInfo.applicationInfo = new ApplicationInfo();
		info.activityInfo.applicationInfo.packageName = packageName;
		info.activityInfo.nonLocalizedLabel = label;
		// Icon id 1 matches the drawable registered below for this package; every fake app uses
		// the same id in its own package.
		info.activityInfo.icon = 1;
		Bitmap icon = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
		// Masking with 0xffff makes the hash non-negative, so the hue is always between 0 and 359.
		icon.eraseColor(Color.HSVToColor(new float[] {(label.hashCode() & 0xffff) % 360, 1, 1}));
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		shadowOf(pm).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), info);
		shadowOf(pm).addDrawableResolution(packageName, 1, new BitmapDrawable(icon));
	}

	// Starts MainActivity and runs its delayed setup
	static ActivityController<MainActivity> startLauncher() {
		ActivityController<MainActivity> controller =
				Robolectric.buildActivity(MainActivity.class).setup();
		// Runs main-looper work posted up to 100 ms ahead, which the tests need before they read
		// mRootGroup or the pager.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return controller;
	}

	@Test
	public void start() throws Exception {
		for (String label : System.getProperty("apps", "").split(",")) {
			// An unset property splits to one empty string, which is skipped, so only the
			// launcher's own entry is listed.
			if (!label.isEmpty())
				install(label);
		}
		MainActivity activity = startLauncher().get();
		for (int i = 0; i < activity.mRootGroup.size(); i++) {
			Group group = (Group) activity.mRootGroup.get(i);
			StringBuilder line = new StringBuilder(group.getLabel() + ":");
			for (GroupItem item : group.getGroupList())
				line.append(" ").append(item.getLabel());
			System.out.println(line);
		}
		// Black stands in for the wallpaper that the theme shows behind the grid
		View window = activity.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(),
				Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.BLACK);
		// Native graphics mode makes this draw real pixels for the PNG.
		window.draw(new Canvas(picture));
		FileOutputStream out = new FileOutputStream("target/start.png");
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Saved target/start.png");
	}
}
