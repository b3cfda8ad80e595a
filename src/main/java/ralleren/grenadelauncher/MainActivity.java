package ralleren.grenadelauncher;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import java.io.File;

/**
 * Launcher home screen. It builds the group tree, pages through groups in a ViewPager, and reacts
 * to preference changes and broadcasts.
 */
public class MainActivity extends FragmentActivity 
	implements
		SharedPreferences.OnSharedPreferenceChangeListener, 
			IntentBroadcastReceiver.OnPackageChangeListener {

	Group mRootGroup;
	SharedPreferences mPreferences;
	SectionsPagerAdapter mSectionsPagerAdapter;
	ViewPager mViewPager;
	PagerAdapter mPagerAdapter;
	GroupItemAdapter mGroupAdapter;
	IntentBroadcastReceiver mBroadcastReceiver;
	
	private Handler mHandler = new Handler();
	
	// Create a runnable that attempts to create the Grenade database 
	private Runnable mDelayLoad = new Runnable() {
		// Retries every 100 ms until create() succeeds. Removing callbacks first keeps at most one
		// retry pending.
		public void run() {
			if (!create()) {
				mHandler.removeCallbacks(mDelayLoad);
				mHandler.postDelayed(mDelayLoad, 100);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//Create the Grenade database
		mHandler.removeCallbacks(mDelayLoad);
		// Setup runs from the handler so that a failed create() can be retried, rather than
		// failing inside onCreate.
		mHandler.postDelayed(mDelayLoad, 100);
	}
	
	// Creates the Grenade database and sets the UI
	final boolean create() {
		// create() may run several times before it succeeds, so the layout is set on every
		// attempt.
		setContentView(R.layout.activity_main);
		
		File newFile = new File(Environment.getExternalStorageDirectory()
		        .toString() + "/data/.nomedia");
		if(!newFile.exists()) {
			String fName = newFile.getPath();
			String folderPath = fName.substring(0, fName.lastIndexOf("/"));
			File tmpFile = new File(folderPath);
			tmpFile.mkdirs();
		}
		// createNewFile returns false without throwing when the file already exists. Only an
		// exception, such as storage being unavailable, returns false here and triggers a retry.
		try{
			newFile.createNewFile();
		} catch(Exception e) {
			return false;
		}

		// Initialize the data structures
		mRootGroup = new Group();
		mRootGroup.setLabel("root");
		mRootGroup.setClassName("root");
		mRootGroup.setPackageManager(this.getPackageManager());
		// An empty root after loading means nothing was saved, which is treated as the first run.
		mRootGroup.getRootXML();
		// Check to see if this is the first time the
		// launcher has been run. If this is first run
		// load the default package list and load
		// default groups.
		if (mRootGroup.size() == 0) {
			// Create default groups
			Group appsGroup = new Group();
			appsGroup.setLabel("Apps");
			// Group class names must never equal "root" in any case, or getRoot treats that group
			// as the root.
			appsGroup.setClassName("0000");
			appsGroup.setRoot(mRootGroup);
			Group miscGroup = new Group();
			miscGroup.setLabel("Misc");
			miscGroup.setClassName("0001");
			miscGroup.setRoot(mRootGroup);
			Group gamesGroup = new Group();
			gamesGroup.setLabel("Games");
			gamesGroup.setClassName("0002");
			gamesGroup.setRoot(mRootGroup);
			
			// Add default groups to root
			mRootGroup.add(appsGroup);
			mRootGroup.add(miscGroup);
			mRootGroup.add(gamesGroup);
			// Handle package list and write XML
			appsGroup.createPackageList();
			appsGroup.getXML(false);
			appsGroup.setXML();
			miscGroup.getXML(false);
			miscGroup.setXML();
			gamesGroup.getXML(false);
			gamesGroup.setXML();
			// Finally, write the root group
			mRootGroup.setXML();
		}		
		
		// Create a shared preferences object to read
		// and listen for changes to preference data.
		mPreferences = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		// Any preference change reruns update(), which can exit the process.
		mPreferences.registerOnSharedPreferenceChangeListener(this);
		
		// Create the adapter that will return a fragment for each of the primary sections
		// of the app.
		mSectionsPagerAdapter = new SectionsPagerAdapter(getApplicationContext(), mRootGroup);

		// Set up the ViewPager with the sections adapter.
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(mSectionsPagerAdapter);
		// Customize the tab strip
		PagerTabStrip mPagerTabStrip = (PagerTabStrip) findViewById(R.id.pagerTabStrip);
		int color = Color.parseColor("#99000000");
		mPagerTabStrip.setBackground(new ColorDrawable(color));
		mPagerTabStrip.setDrawFullUnderline(true);
		mPagerTabStrip.setTabIndicatorColor(this.getResources().getColor(android.R.color.holo_blue_dark));
		// Register an intent broadcast receiver to listen
		// for screen changes
		mBroadcastReceiver = new IntentBroadcastReceiver();
		mBroadcastReceiver.setOnPackageChangeListener(this);
		// Create the intent filter for the broadcast receiver
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		// Only screen actions are in this filter. Package actions reach onPackageChangedListener
		// through the manifest's receiver, which shares the static listener list.
		intentFilter.addAction(Intent.ACTION_SCREEN_ON);
		// Finally, register the broadcast receiver
		this.registerReceiver(mBroadcastReceiver, intentFilter);
		
        update();
        
		return true;
	}

	/**
	 * Override the onOptionsItemSelected and handle the click of
	 * the menu item
	 * 
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// Get the id of the menu item clicked
		int id = item.getItemId();
		// Determine the result required doing
		// based off the selected menu item
		switch(id) {
		case R.id.menu_launcher_settings:
			Intent settingsIntent = new Intent(this, SettingsActivity.class);
		    startActivity(settingsIntent);
		    break;
		case R.id.menu_select_wallpaper:
			Intent wallpaperIntent = new Intent(Intent.ACTION_SET_WALLPAPER);
			String title = getResources().getString(R.string.dialog_title_select_wallpaper);
			startActivity(Intent.createChooser(wallpaperIntent, title));
			break;
		case R.id.menu_toggle_hidden:
			// Toggle the apps from normal view to hidden view
			toggleHidden();
			break;
		case R.id.menu_group_editor:
			break;
		case R.id.menu_add_shortcut:
			break;
		default:
			return false;
		}
		return true;
	}
	
	/**
	 * Override KeyDown function so we can handle clicks
	 * of the BACK hardware button 
	 * 
	 */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	super.onKeyDown(keyCode, event);
    	switch (keyCode) {
    	case KeyEvent.KEYCODE_BACK:
    		// If the ViewPager isn't displaying the root
    		// group handle the back button click so we stay at
    		// the root group
    		if(!mViewPager.getAdapter().equals(mSectionsPagerAdapter)) {
    			mViewPager.setAdapter(mSectionsPagerAdapter);
    		}
    		else {
    			if(mViewPager.getCurrentItem() != 0) {
    				mViewPager.setCurrentItem(0);
    			}
    		}
    		break;
    	default:
    		break;
    	}

        return false;
    }
    
    /**
     * Children are deleted before their folder, because File.delete removes only empty
     * directories.
     */
    void deleteFileRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteFileRecursive(child);

        fileOrDirectory.delete();
    }
    
    void loadPreferences() {
    	// The flag is cleared with a synchronous commit before System.exit, so the restart happens
    	// once and not on every launch.
    	if(mPreferences.getBoolean("key_restart_launcher", false)) {
    		SharedPreferences.Editor prefsEditor = mPreferences.edit();
    		prefsEditor.putBoolean("key_restart_launcher", false);
    		prefsEditor.commit();
    		System.exit(0);
    	}
    	else if(mPreferences.getBoolean("key_wipe_data", false)) {
    		SharedPreferences.Editor prefsEditor = mPreferences.edit();
    		prefsEditor.putBoolean("key_wipe_data", false);
    		prefsEditor.commit();
    		// Removes all saved groups and cached icons. If the folder is already gone, this
    		// returns without exiting and skips the display settings below.
    		File deleteFile = new File(Environment.getExternalStorageDirectory()
			        .toString() + "/data/ralleren.grenadelauncher/");
    		if(!deleteFile.exists()) {
    			return;
    		}
    		deleteFileRecursive(deleteFile);
    		System.exit(0);
    	}
    	else if(mPreferences.getBoolean("key_notification_bar", true)) {
    		// Set the flag to show the notification bar
    		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
    		
    		// Each branch sets one fullscreen flag and clears the other, so a flag left by an
    		// earlier call can't override the choice. The notification bar shows by default.
    		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	}
    	else {
    		// Hide the notification bar
    		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    		
    		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
    	}

    	// The orientation is read before a new one is requested. A changed orientation therefore
    	// takes effect here only on a later update call.
    	Configuration config = getResources().getConfiguration();
		int currentOrientation = config.orientation;
    	
		// "0" follows the sensor, "1" forces landscape and "2" forces portrait. Any other value
		// leaves the requested orientation unchanged.
		String orientation = mPreferences.getString("key_orientation", "0");
    	if(orientation.equals("0")) {
    		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    	}
    	else if(orientation.equals("1")) {
    		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    	}
    	else if(orientation.equals("2")) {
    		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    	}

    	// "0" shows tabs in both orientations, "1" only in landscape and "2" only in portrait.
    	// Other values hide them in both. An undefined orientation leaves visibility as it is.
    	String mDisplayTabs = mPreferences.getString("key_display_tabs", "0");
    	
    	PagerTabStrip mPagerTabStrip = (PagerTabStrip) findViewById(R.id.pagerTabStrip);
    	switch(currentOrientation) {
    	case Configuration.ORIENTATION_UNDEFINED:
    		break;
    	case Configuration.ORIENTATION_PORTRAIT:
    		if(mDisplayTabs.equals("0") || 
    				mDisplayTabs.equals("2")) {
    			mPagerTabStrip.setVisibility(View.VISIBLE);
    		}
    		else {
    			mPagerTabStrip.setVisibility(View.GONE);
    		}
    		break;
    	case Configuration.ORIENTATION_LANDSCAPE:
    		if(mDisplayTabs.equals("0") || 
    				mDisplayTabs.equals("1")) {
    			mPagerTabStrip.setVisibility(View.VISIBLE);
    		}
    		else {
    			mPagerTabStrip.setVisibility(View.GONE);
    		}
    		break;
    	}
    }
    
    // Toggles the applications list view from the normal listing
    // to the hidden apps listing
	void toggleHidden() {
		if(mViewPager.getAdapter().equals(mSectionsPagerAdapter)) {
			Group rootHidden = new Group();
			rootHidden.setClassName("rootHidden");
			rootHidden.setHidden(true);
			rootHidden.setRoot(mRootGroup);
			
			for(int i = 0; i < mRootGroup.size(); i++) {
				Group tabGroup = (Group) mRootGroup.get(i);
				Group newGroup = new Group();
				newGroup.setHidden(true);
				newGroup.setRoot(mRootGroup);
				newGroup.setLabel(tabGroup.getLabel());
				newGroup.setClassName(tabGroup.getClassName());
				
				rootHidden.add(newGroup);
			}
			
			Group hiddenGroup = new Group();
			hiddenGroup.setLabel("Hidden");
			hiddenGroup.setClassName("Hidden");
			hiddenGroup.setHidden(true);
			hiddenGroup.setRoot(mRootGroup);
			hiddenGroup.createHiddenPackageList();
			
			Group firstGroup = (Group) rootHidden.get(0);
			firstGroup.add(hiddenGroup);
			
			PagerAdapter tempPagerAdapter = new SectionsPagerAdapter(
					this.getApplicationContext(), firstGroup);
			mViewPager.setAdapter(tempPagerAdapter);
		}
		else {
			mViewPager.setAdapter(mSectionsPagerAdapter);
		}
	}
	
	/**
	 * For example, 48 dp at density 2.0 gives 96 px.
	 */
	float dpToPixels(float fDp) {
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 
						fDp, getResources().getDisplayMetrics());
		
		return px;
	}
	
	void update() {
		this.loadPreferences();
	}
	
	@Override
	protected void onDestroy() {
		// Unregisters what create() registered, so a destroyed launcher gets no more broadcasts
		if (mBroadcastReceiver != null) {
			unregisterReceiver(mBroadcastReceiver);
			mBroadcastReceiver.removeOnPackageChangeListener(this);
		}
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		this.update();
		mSectionsPagerAdapter.update();
	}

	@Override
	public void onSharedPreferenceChanged(
			SharedPreferences sharedPreferences, String key) {
		this.update();
	}
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);
		
		return true;
	}
	
	/**
	 * Handles activity broadcasts
	 * 
	 */
	@Override
	public void onPackageChangedListener(Intent intent) {
		String intentAction = intent.getAction();
		Log.w("GRENADE:", intentAction);
		// Check and handle the different intent actions
		if(intentAction.equals(Intent.ACTION_PACKAGE_ADDED)) {
			// Package broadcasts carry a "package:" data URI, so the scheme-specific part is the
			// package name.
			String intentData = intent.getData().getSchemeSpecificPart();
			// Add the newly installed application to the
			// root group.
			mRootGroup.addPackage(intentData);
		}
		else if (intentAction.equals(Intent.ACTION_PACKAGE_REMOVED)) {
			String intentData = intent.getData().getSchemeSpecificPart();
			// Remove the uninstalled application from the
			// root group and any sub groups containing it.
			mRootGroup.removePackage(intentData);
		}
		else if(intentAction.equals(Intent.ACTION_MAIN)) {
			
		}
		else if(intentAction.equals(Intent.ACTION_SCREEN_OFF)) {
			// Set the default view to the root group
			mViewPager.setCurrentItem(0);
		}
	}

}
