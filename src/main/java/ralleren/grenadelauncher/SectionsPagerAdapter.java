package ralleren.grenadelauncher;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

/**
 * Contains what is shown on each pager page 
 */
public class SectionsPagerAdapter extends PagerAdapter implements AdapterView.OnItemClickListener
																, AdapterView.OnItemLongClickListener
																, Group.OnGroupChangeListener
																, SharedPreferences.OnSharedPreferenceChangeListener
{	

	// The Group that this will represent
	private Group mGroup;
	// Global context reference
	private Context mContext;
	// List of pager views for observing preference changes
	private SparseArray<View> mViews = new SparseArray<View>();
	// Grid preferences
	private int mGridIconSize;
	private int mGridTextSize;
	private int mGridWidth;
	private int mGridHeight;
	private int mGridIconAlpha;
	private int mGridLayout;
    private SharedPreferences mPreferences;
	
	
	public SectionsPagerAdapter(Context context, Group group) 
	{        
		super();    
		// grab the group reference
		this.mGroup = group;
		// set the listener to the group
		this.mGroup.setOnGroupChangeListener(this);
		// grab the context reference
		this.mContext = context;
		// set up preferences observer
		mPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        mPreferences.registerOnSharedPreferenceChangeListener(this);		
	}
	
	/**
	 * Returns the group being represented
	 * @return Group object
	 */
	public Group getGroup()
	{
		return mGroup;
	}
	
	/**
	 * Retrieves the number of pages
	 */
	@Override
	public int getCount() 
	{       
		// Each entry of mGroup is itself a Group, cast in instantiateItem, whose list fills one
		// page.
		return mGroup.size();
	}
    
	/**
	 * Retrieves a page title
	 */
	@Override
	public CharSequence getPageTitle(int position)
	{
		// return label from ArrayList
		return mGroup.get(position).getLabel();
	}
	
	/**
	 * Determines if a view matches a  page
	 */
    @Override        
    public boolean isViewFromObject(View view, Object object) 
    {
    	// instantiateItem returns the page view itself as the key object, so a page matches only
    	// its own view.
    	return view.equals(object);
    }

    /**
     * Creates a PagerView from a Group Object
     * This matches up a group (source of apps) with the PagerView
     * (which is a GridView)
     */
    @Override
    public Object instantiateItem(ViewGroup collection, int position) 
    {
    	// Inflate the view as "pagerView"
    	LayoutInflater inflater = (LayoutInflater) collection.getContext()
    				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	// get an instance of pagerView
    	View pagerView = inflater.inflate(R.layout.pager_view, null); // null is parent
    	// grab the preferences and globals
    	loadPreferences();
    	// get the current orientation
    	int orientation = mContext.getResources().getConfiguration().orientation;
    	// Grab a handle to the gridView
    	GridView gridView = (GridView) pagerView.findViewById(R.id.gridView);
    	// Grab the group belonging to this position number
    	Group group = (Group) mGroup.get(position);
    	// Set number of columns based on orientation (landscape or portrait)
		switch (orientation)
		{
			// Portrait takes its column count from the grid width preference, landscape from the
			// grid height; any other orientation value leaves the column count from the layout.
			case Configuration.ORIENTATION_PORTRAIT :
				// portrait orientation
		    	gridView.setNumColumns(mGridWidth);		    	
				break;
			case Configuration.ORIENTATION_LANDSCAPE :
				// landscape orientation
		    	gridView.setNumColumns(mGridHeight);		    	
				break;
		}
		// Create the group adapter
		GroupItemAdapter gridAdapter = new GroupItemAdapter(collection.getContext(),
															group.getGroupList());
		// Set the grid adapter properties
		gridAdapter.setIconSize(mGridIconSize);
		gridAdapter.setTextSize(mGridTextSize);
		gridAdapter.setIconAlpha(mGridIconAlpha);
		gridAdapter.setLayout(mGridLayout);
		// Load grid adapter to grid view
    	gridView.setAdapter(gridAdapter);
    	// assign listeners
    	gridView.setOnItemClickListener(this);
    	// Both listeners are this adapter, which looks up the touched GroupItem and forwards the
    	// event to it.
    	gridView.setOnItemLongClickListener(this);    	
		// add view to the map
		mViews.put(position, pagerView);
		// add view to the pager
        collection.addView(pagerView, 0);
        // Return pager view
        return pagerView;
    }
	
   @Override
    public void destroyItem(ViewGroup container, int position, Object object) 
    {
        // The view stays in mViews under its position, so update() keeps reconfiguring it, and a
        // later instantiateItem at the same position replaces that entry.
        container.removeView((View) object);
    }

	// Required overrides
	@Override
	public void finishUpdate(View view)
	{
	}
	@Override
    public void restoreState(Parcelable p, ClassLoader c) 
	{
    }
	@Override
	public Parcelable saveState()
	{
		// Nothing is saved, so restoreState has nothing to read back.
		return null;
	}
	@Override
	public void startUpdate(ViewGroup container)
	{
	}
    
    /**
     * Handle onClick events from the gridView for each view
     * Assigns a click action for each element of the GridView
     * Passes the click through to the gridItem's onItemClick action
     */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{			
		// find the gridview
		GridView mGrid = (GridView) parent.findViewById(R.id.gridView);
		// grab the groupItem from the adapter
		GroupItem item = (GroupItem) mGrid.getAdapter().getItem(position);
		// Run the onClick action
		item.onItemClick(parent, view, position, id);
	}

	/**
	 * Handle onLongClick event from the gridView for each view
	 * Assigns a long click action for each element of the GridView
	 * Passes the long click through to the gridItem's onItemLongClick action,
	 * unless the interface is locked
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) 
	{
		// check to see if interface is locked
		Boolean isLocked = mPreferences.getBoolean("key_interface_lock", false);
		// The lock is read on every long press, so toggling it takes effect without rebuilding
		// pages.
		if (!isLocked) {
			// find the gridview
			GridView mGrid = (GridView) parent.findViewById(R.id.gridView);
			// grab the groupItem from the adapter
			GroupItem item = (GroupItem) mGrid.getAdapter().getItem(position);
			// Run the onLongClick action
			item.onItemLongClick(parent, view, position, id);			
		}
		// Returning true consumes the long press even when the interface is locked, so no regular
		// click follows it.
		return true;
	}

	/**
	 * Used if a group change is detected
	 * forces update
	 */
	@Override
	public void onGroupChangeListener() 
	{
		update();
	}

	/**
	 * Loads up globals with the current preference values
	 * This sets up the values for the grid(s)
	 */
	void loadPreferences() {		
		// Grid adapter: Set icon size
		mGridIconSize = getIntPreference("key_icon_size", "50");
		// The preference is in dp and is converted here; 50 dp at density 2.0 gives 100 px,
		// truncated to int.
		mGridIconSize = (int) dpToPixels(mGridIconSize);
		// Grid adapter: Set icon alpha
		mGridIconAlpha = getIntPreference("key_icon_alpha", "255");
		// Only values above 255 are clamped. The committed write-back fires
		// onSharedPreferenceChanged, which reloads once more, finds 255 and so does not write
		// again.
		if (mGridIconAlpha > 255) {
			SharedPreferences.Editor prefsEditor = mPreferences.edit();
	        prefsEditor.putString("key_icon_alpha", "255");        
	        prefsEditor.commit();
	        mGridIconAlpha = 255;
		}
		// Grid adapter: Set text size
		mGridTextSize = getIntPreference("key_text_size", "14");
		// Grid view: Set grid width
		mGridWidth = getIntPreference("key_grid_width", "4");
		// Grid view: Set grid height
		mGridHeight = getIntPreference("key_grid_height", "6");
		// Grid adapter: Set list or grid view
		int layout = getIntPreference("key_layout", "0");
		// 0 selects tiles, 1 the list layout; any other value falls back to tiles.
		switch (layout) {
		case 0 :
			mGridLayout = R.layout.app_tile;
			break;
		case 1 : 
			mGridLayout = R.layout.app_list;
			break;
		default :
			mGridLayout = R.layout.app_tile;			
		}
	}

	/**
	 * Reads a numeric preference. An empty or non-numeric value is stored back as the default,
	 * which fires onSharedPreferenceChanged once more, like the alpha clamp.
	 */
	int getIntPreference(String key, String defValue) {
		try {
			return Integer.parseInt(mPreferences.getString(key, defValue));
		} catch (NumberFormatException e) {
			SharedPreferences.Editor prefsEditor = mPreferences.edit();
			prefsEditor.putString(key, defValue);
			prefsEditor.commit();
			return Integer.parseInt(defValue);
		}
	}
	
	/**
	 * Listener for preference change observer
	 * this occurs on each preference change event
	 */	
    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {	    	
   		// Every key change, including the interface lock, reloads all values and redraws every
   		// tracked page.
   		loadPreferences();
   		update();
    }    
    
    /**
     * Convert density pixel units (dp) to pixel units
     * @param dp Density Pixel value
     * @return converted units
     */
    float dpToPixels(float dp) 
    {
		Resources r = mContext.getResources();
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());		
    	return px;    	    	    	
    	
    }

    /**
     * Updates the gridviews
     * Does not create the views, only updates current ones
     */
	void update()
	{
    	// get the current orientation
    	int orientation = mContext.getResources().getConfiguration().orientation;
		// Only pages already instantiated are touched; pages created later pick up the values when
		// instantiateItem calls loadPreferences.
		for (int i=0; i<mViews.size(); i++) {	
			// grab the key
			int key = mViews.keyAt(i);
			// Grab a handle to the gridView
			GridView gridView = (GridView) 
					mViews.get(key).findViewById(R.id.gridView);
			// Set number of columns based on orientation (landscape or portrait)
			switch (orientation)
			{
				case Configuration.ORIENTATION_PORTRAIT :
					// portrait orientation
			    	gridView.setNumColumns(mGridWidth);		    	
					break;
				case Configuration.ORIENTATION_LANDSCAPE :
					// landscape orientation
			    	gridView.setNumColumns(mGridHeight);		    	
					break;
			}
			// Grab the existing group adapter
			GroupItemAdapter gridAdapter = (GroupItemAdapter) gridView.getAdapter();
			// Set the grid adapter properties
			gridAdapter.setIconSize(mGridIconSize);
			gridAdapter.setTextSize(mGridTextSize);
			gridAdapter.setIconAlpha(mGridIconAlpha);
			// Setting the same adapter again below makes the grid rebuild its item views with the
			// new settings.
			gridAdapter.setLayout(mGridLayout);
			// Load grid adapter to grid view
	    	gridView.setAdapter(gridAdapter);		
		}
		// Notify dataset changes
		this.notifyDataSetChanged();		
		
	}
}
