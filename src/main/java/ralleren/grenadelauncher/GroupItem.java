/*
 * Holds one launcher entry (a label, class name, package name, hidden flag and icon) linked to a
 * parent Group and a root Group. Icons are scaled to a fixed square and cached as PNG files named
 * after the class name on external storage. setIcon(Drawable) writes that file and setIcon() reads
 * it back, so the class name must be set before either call. Activity lookups use the
 * PackageManager held by the root, found through getRoot(), so the root must be set and given a
 * PackageManager first.
 */
package ralleren.grenadelauncher;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

public class GroupItem {

	/**
	 * Stored as a Group, and setRoot casts its argument, so passing any other kind of GroupItem
	 * throws ClassCastException.
	 */
	private Group mRoot;
	private String mLabel;
	private String mClassName;
	private Drawable mIcon;
	private Group mParent;
	private String mPackageName;
	private PackageManager mPackageManager;
	private Boolean mHidden = false;
	/**
	 * Side length in pixels that setIcon(Drawable) scales every icon to, for both width and
	 * height.
	 */
	private int mIconResolution = 96;

	void setRoot(GroupItem root) {
		mRoot = (Group) root;
	}

	void setLabel(String label) {
		mLabel = label;
	}

	void setClassName(String className) {
		this.mClassName = className;
	}

	void setPackageManager(PackageManager packageManager) {
		mPackageManager = packageManager;
	}

	/**
	 * Requires a BitmapDrawable; any other Drawable makes the cast below throw ClassCastException.
	 */
	void setIcon(Drawable drawable) {
		// 1. Get the current icon bitmap
		Bitmap iconBitmap = ((BitmapDrawable) drawable).getBitmap();
		// 2. Get old size
		int iconWidth = iconBitmap.getWidth();
		int iconHeight = iconBitmap.getHeight();
		// 3. Calculate scale ratio
		float scaleWidth = ((float) mIconResolution) / iconWidth;
		// Width and height are scaled separately, so the aspect ratio is not kept. A 192x96 icon
		// gives factors 0.5 and 1.0 and comes out 96x96, and a 48x48 icon gives 2.0 both ways.
		float scaleHeight = ((float) mIconResolution) / iconHeight;
		// Create matrix for transformation
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		// Resize Bitmap
		Bitmap resizedIconBitmap = Bitmap.createBitmap(iconBitmap, 0, 0,
				iconWidth, iconHeight, matrix, true);
		// Recreate drawable
		Drawable icon = new BitmapDrawable(resizedIconBitmap);
		// Set the drawable
		mIcon = icon;
		// Write the bitmap to a file
		File newFile = new File(Environment.getExternalStorageDirectory()
				.toString() + "/data/ralleren.grenadelauncher/res/"
				+ this.getClassName() + ".png");
		// Creates the res folder on first write. If the file already exists, the stream below
		// overwrites it.
		if(!newFile.exists()) {
			String fName = newFile.getPath();
			String folderPath = fName.substring(0, fName.lastIndexOf("/"));
			File tmpFile = new File(folderPath);
			tmpFile.mkdirs();
		}
		
        try
        {
        	FileOutputStream out = new FileOutputStream(newFile);
            resizedIconBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        }
        catch (Exception e)
        {
            // A failed write only prints the stack trace. mIcon is already set by then, so the
            // in-memory icon stays usable.
            e.printStackTrace();
        }
	}

	void setIcon() {
		// Reads the PNG that setIcon(Drawable) saved for this class name. If the file is missing
		// or cannot be decoded, decodeFile returns null and the icon is cleared.
		Bitmap iconBitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory()
		        .toString() + "/data/ralleren.grenadelauncher/res/"
				+ this.getClassName() + ".png");
		if(iconBitmap == null) {
			mIcon = null;
		}
		else {
			Drawable icon = new BitmapDrawable(iconBitmap);
			mIcon = icon;
		}
	}

	void setParent(Group parent) {
		mParent = parent;
	}
	
	void setPackageName(String packageName) {
		mPackageName = packageName;
	}
	
	void setHidden(Boolean hidden) {
		mHidden = hidden;
	}
	
	public GroupItem getRoot() {
		// An item whose class name is "root", in any letter case, is its own root. Any other item
		// returns what setRoot stored, which is null if setRoot was never called.
		if(this.getClassName().equalsIgnoreCase("root")) {
			return this;
		}
		return mRoot;
	}
	
	PackageManager getPackageManager() {
		return mPackageManager;
	}
	
	String getLabel() {
		return mLabel;
	}

	String getClassName() {
		return mClassName;
	}
	
	Drawable getIcon() {
		return mIcon;
	}
	
	Group getParent() {
		return mParent;
	}
	
	String getPackageName() {
		return this.mPackageName;
	}
	
	Boolean getHidden() {
		return mHidden;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	public void onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {

	}

	public void update() {

	}

	GroupItem findGroup(String className) {
		return null;
	}

	void setXML() {

	}

	void getXML(Boolean setParent) {

	}

	void deleteXML() {

	}

	void deleteIcon() {
		
	}

	void refresh() {

	}

	/**
	 * Matches only this item, comparing case-sensitively, and returns null otherwise.
	 */
	GroupItem findItemByClassName(String className) {
		if (className.equals(this.getClassName())) {
			return this;
		}
		return null;
	}

	GroupItem findItemByPackageName(String packageName) {
		String tmpPackageName = this.getPackageName();
		if (packageName.equals(tmpPackageName)) {
			return this;
		}
		return null;
	}
	
	ResolveInfo getActivityFromClassName(String packageClass) {
		// Asks the root's PackageManager for every activity shown in the launcher (ACTION_MAIN
		// with CATEGORY_LAUNCHER). Returns the first whose full class name matches, ignoring case,
		// or null if none does.
		PackageManager pm = this.getRoot().getPackageManager();
		ResolveInfo theActivity = null;
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> launchables = pm.queryIntentActivities(mainIntent, 0);
		for (ResolveInfo activity : launchables) {
			if (packageClass.equalsIgnoreCase(activity.activityInfo.name)) {
				theActivity = activity;
				break;
			}
		}
		return theActivity;
	}
	
	String getClassNameFromPackageName(String packageName) {
		PackageManager pm = this.getRoot().getPackageManager();
		String theClass = null;
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> launchables = pm.queryIntentActivities(mainIntent, 0);
		for (ResolveInfo activity : launchables) {
			// When a package has several launcher activities, the first one in the query result
			// wins.
			if (packageName.equalsIgnoreCase(activity.activityInfo.applicationInfo.packageName)) {
				theClass = activity.activityInfo.name;
				break;
			}
		}
		return theClass;
	}

}
