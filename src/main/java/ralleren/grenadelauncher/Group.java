/*
 * Keeps an ordered list of launcher items, applications or nested groups, plus change listeners.
 * The group named "root" is the top of the tree and supplies package manager lookups. getRootXML
 * rebuilds the tree from saved group and application files, then group "0000" adds launchable
 * activities that have no saved file yet. add, remove and update keep each non-root list sorted by
 * label, pass update up the parent chain and notify listeners at every level. Clicks are routed to
 * the child at the clicked position, and the find methods search the tree depth first.
 */
package ralleren.grenadelauncher;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.widget.AdapterView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class Group extends GroupItem {
	
	/**
	 * Fired by update on this group, including updates passed up from descendants.
	 */
	public interface OnGroupChangeListener {
		public void onGroupChangeListener();
	}
	
	//members
	private List<GroupItem> mPackageList;
	/**
	 * Listeners are only ever added; one registered twice is called twice per update.
	 */
	private ArrayList<OnGroupChangeListener> mListeners;
		
	public Group() {
		mPackageList = new ArrayList<GroupItem>();
		mListeners = new ArrayList<OnGroupChangeListener>();
	}

	//methods
	void createPackageList() {
		PackageManager pm = getRoot().getPackageManager();
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);	
		// Launchable means it answers ACTION_MAIN with CATEGORY_LAUNCHER, as the home screen lists
		// apps.
		List<ResolveInfo> launchables = pm.queryIntentActivities(mainIntent, 0);
		String className;

		for (ResolveInfo activity : launchables) {
			className = activity.activityInfo.name;

			//check to see if already in package list
			Boolean inPackageList = false;
			// Duplicates are checked only against this group's own list; items saved elsewhere are
			// filtered by the package-name check below.
			for(GroupItem item : mPackageList) {
				if (item.getClassName().equals(className)) {
					inPackageList = true;
					break;
				}
			}
			if (inPackageList == false) {
				Application app = new Application();
				app.setClassName(activity.activityInfo.name);
				app.setRoot(getRoot());
				// Loads saved state without attaching. A non-null package name afterwards means a
				// matching file exists, so the item was already placed, or kept hidden, and is
				// skipped.
				app.getXML(false);
				if (app.getPackageName() == null) {
					//new application
 					app.setLabel(activity.activityInfo.loadLabel(pm).toString());
					app.setPackageName(activity.activityInfo.applicationInfo.packageName);
					app.setIcon(activity.activityInfo.loadIcon(pm));
					app.setParent(this);
					// Appended directly instead of through add, so sorting and notification happen
					// once at the end.
					mPackageList.add(app);
			    	// Saved at once so the next start treats this activity as known.
			    	app.setXML();			
				}
			}
		}
		update();
	}
	
	void sort() {
		Comparator<GroupItem> sort = new Comparator<GroupItem>() {				 
			public int compare(GroupItem u1, GroupItem u2) {
			    // Case-insensitive by lowercasing, so "apple" sorts before "Banana". Every label
			    // must be non-null.
			    return u1.getLabel().toLowerCase().compareTo(u2.getLabel().toLowerCase());
			}
		};
		Collections.sort(mPackageList, sort);
	}
	
	void createHiddenPackageList() {
		String className;
		
        File newFile = new File(Environment.getExternalStorageDirectory().toString() +
        		"/data/ralleren.grenadelauncher/xml/application/");
        if (newFile.exists()) {
            File[] fileList = newFile.listFiles();
            for (int i = 0; i < fileList.length; i++) {
            	className = fileList[i].getName();
            	// Strips the four-character ".xml" suffix, so "a.b.Main.xml" gives "a.b.Main".
            	className = className.substring(0,className.length()-4);
            	
            	Application app = new Application();
            	app.setClassName(className);
            	// Read before setRoot because getFromXML needs no root.
            	String hidden = app.getFromXML("hidden");
            	Boolean isHidden = Boolean.valueOf(hidden);
            	if (isHidden) {
            		app.setRoot(getRoot());
            		// refresh skips hidden items, so label and icon come only from the file and
            		// setIcon.
            		app.getXML(false);
					app.setIcon();
					app.setParent(this);
            		// Added without update, so this list is not sorted and listeners are not
            		// notified.
            		mPackageList.add(app);
            	}
            }
        }
	}
	
	List<GroupItem> getGroupList() {
		// Returns the live list; changes made through it bypass sorting and listeners.
		return mPackageList;
	}
		
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// Assumes the list view shows items in this list's order.
		GroupItem selection = mPackageList.get(position);
		selection.onItemClick(adapterView, view, position, id);
	}

	@Override
	public void onItemLongClick(AdapterView<?> adapterView, View view,	int position, long id) {
		GroupItem selection = mPackageList.get(position);
		selection.onItemLongClick(adapterView, view, position, id);
	}
	
	public void setOnGroupChangeListener(OnGroupChangeListener listener) {
		mListeners.add(listener);
	}
	
	public void update() {
		// Root is never sorted and stops the upward chain; all other groups sort and then update
		// their parent.
		if (!getClassName().equals("root")) {
			sort();
			if (getParent() != null)
				getParent().update();
		}
		for (OnGroupChangeListener listener : mListeners) {
			listener.onGroupChangeListener();
		}
	}
	
	public void add(GroupItem item) {
		item.setParent(this);
		mPackageList.add(item);
		update();
	}
	
	public void remove(GroupItem item) {
		// Removal uses equals. The icon file is deleted and the item's parent reference stays set.
		mPackageList.remove(item);
		item.deleteIcon();
		update();
	}
	
	public void clear(GroupItem item) {
		// Clears without calling update, so listeners are not notified.
		mPackageList.clear();
	}
	
	public int size() {
		return mPackageList.size();
	}
	
	public GroupItem get(int position) {
		return mPackageList.get(position);
	}
	
	/**
	 * Searches direct children only, by class name ignoring case. Null, "root" or no match returns
	 * root; for example, a parent "0003" not loaded yet gives root.
	 */
	public GroupItem findGroup(String group) {
		GroupItem child;
		if (group == null) {
			child = getRoot();
		} else if (group.equalsIgnoreCase("root")) {
			child = getRoot();
		} else {
			for (int i = 0; i < size(); i++) {
				child = get(i);
				if (child.getClassName().equalsIgnoreCase(group)) {
					return child;
				}
			}
			child = getRoot();
		}
		return child;
	}
			
	/**
	 * Order matters: groups are loaded before applications so that an application's parent lookup
	 * can find its group. A group whose parent has not loaded yet falls back to root. Groups load
	 * in file-name order, which is their creation order. Nothing loads unless the group directory
	 * exists.
	 */
	void getRootXML() {
		String className;
		
		File groupFileList = new File(Environment.getExternalStorageDirectory().toString() +
							"/data/ralleren.grenadelauncher/xml/group/");
        if (groupFileList.exists()) {
            File[] groupList = groupFileList.listFiles();
            // Sorting by file name fixes the load order described above.
            Arrays.sort(groupList);
            for (int i = 0; i < groupList.length; i++) {
            	className = groupList[i].getName();
            	className = className.substring(0,className.length()-4);
            	// Root's own file is skipped because this object is the root.
            	if (className.equals("root")) {
            		continue;
            	}
            	if (className.equals("0000")) {
            		Group group = new Group();
                	group.setClassName(className);
                	group.setRoot(this);
                	// Group.getXML looks the parent up with findGroup on root, which scans only
                	// root's direct children, so a parent that is itself nested also falls back to
                	// root.
                	group.getXML(true);            		
            	} else {
                	Group group = new Group();
                	group.setClassName(className);
                	group.setRoot(this);
                	group.getXML(true);
            	}
            }
        
            File applicationFileList = new File(Environment.getExternalStorageDirectory().toString() +
	        					"/data/ralleren.grenadelauncher/xml/application/");
            if (applicationFileList.exists()) {
                File[] applicationList = applicationFileList.listFiles();
                for (int i = 0; i < applicationList.length; i++) {
                	className = applicationList[i].getName();
                	className = className.substring(0,className.length()-4);
                	
                	Application app = new Application();
                	app.setClassName(className);
                	app.setRoot(this);
                	// Hidden applications are not attached here; createHiddenPackageList picks
                	// them up separately.
                	Boolean isHidden = Boolean.parseBoolean(app.getFromXML("hidden"));
                	if (isHidden == false) {
                		app.getXML(true);
                	}
                }
                
                //create list of non hidden packages
                Group home = (Group) this.findGroup("0000");
                home.createPackageList();
            }
        }
	}
	
	@Override
	void getXML(Boolean setParent) {
		File newFile = new File(Environment.getExternalStorageDirectory().toString() +
				"/data/ralleren.grenadelauncher/xml/group/" + getClassName() + ".xml");
		if (newFile.exists()) {
			try (InputStream in_s = new BufferedInputStream(new FileInputStream(newFile))) {
				XmlPullParser parser = Xml.newPullParser();
				parser.setInput(in_s, null);
				int eventType = parser.getEventType();
				
				while (eventType != XmlPullParser.END_DOCUMENT){
					switch (eventType){
			        	case XmlPullParser.START_TAG:
			        		String name = parser.getName();
			        		if (name.equalsIgnoreCase( "group")) {
			        			String className = parser.getAttributeValue(null, "classname");
			        			if (this.getClassName().equals(className)) {
			        				this.setLabel(parser.getAttributeValue(null, "label"));
									this.setClassName(className);
									this.setRoot(this.getRoot());
									if (setParent) {
										String strParent = parser.getAttributeValue(null, "parent");
										Group parent = (Group) this.getRoot().findGroup(strParent);
										// add sets the parent and calls update, which re-sorts the
										// parent and notifies listeners.
										parent.add(this);
									}
			        				return;
			        			}
			        		}
			        		break;
			        	default:
			        		break;
					}
					eventType = parser.next();
				}
			} catch (XmlPullParserException e) {
			} catch (IOException e) {
			}
		}
	}

	@Override
    void setXML() {
    	File newFile = new File(Environment.getExternalStorageDirectory().toString() +
				"/data/ralleren.grenadelauncher/xml/group/" + getClassName() + ".xml");
		if (!newFile.exists()) {
			String fName = newFile.getPath();
			fName = fName.substring(0,fName.lastIndexOf("/"));
	    	File tmpFile = new File(fName);
	    	tmpFile.mkdirs();
		}
    	
    	XmlSerializer serializer = Xml.newSerializer();
    	StringWriter writer = new StringWriter();
    	
    	try {
    		serializer.setOutput(writer);
    		serializer.startDocument("UTF-8", true);

    		serializer.startTag(null, "group");
    		serializer.attribute(null, "label", this.getLabel());
     		serializer.attribute(null, "classname", this.getClassName());
     		// Root is written without a parent attribute; every other group needs a parent when
     		// saved.
     		if (!this.getClassName().equalsIgnoreCase("root"))
     			serializer.attribute(null, "parent", this.getParent().getClassName());
    		serializer.endTag(null, "group");
    		serializer.endDocument();

    		try (FileWriter fileWriter = new FileWriter(newFile)) {
    			fileWriter.write(writer.toString());
    		}
    	}
    	catch (IOException e) {
    		Log.e("writeToFile", e.toString());
    	}
    }
	
	GroupItem findItemByClassName(String className) {
		// Checks this item first, then each child recursively, returning the first hit in tree
		// order or null.
		GroupItem item = super.findItemByClassName(className);
		if (item == null) {
			for (int i = 0; i < size(); i++) {
				item = getGroupList().get(i).findItemByClassName(className);
				if (item != null)
					break;
			}
		} else {
			return item;
		}
		return item;
	}
	
	GroupItem findItemByPackageName(String packageName) {
		// When several activities share a package, the first one found in tree order is returned.
		GroupItem item = super.findItemByPackageName(packageName);
		if (item == null) {
			for (int i = 0; i < size(); i++) {
				item = getGroupList().get(i).findItemByPackageName(packageName);
				if (item != null)
					break;
			}
		} else {
			return item;
		}
		return item;
	}
	
	void addPackage(String packageName) {
		String className = getClassNameFromPackageName(packageName);
		if (className != null) {
			Application app = new Application();
			app.setClassName(className);
			app.setRoot(getRoot());
			// Attaches the item if a saved, visible entry exists; a null parent afterwards means
			// it is new or hidden.
			app.getXML(true);
				ResolveInfo activity = getActivityFromClassName(className);
				if (activity != null) {
					// Hidden entries are never attached, even when their activity resolves.
					if (!app.getHidden()){
						if (app.getParent() == null) {
				 			PackageManager pm = getPackageManager();
							app.setLabel(activity.activityInfo.loadLabel(pm).toString());
							app.setPackageName(activity.activityInfo.applicationInfo.packageName);
							app.setIcon(activity.activityInfo.loadIcon(pm));
							// Requires this group to have at least one child, and that child must
							// be a Group.
							Group firstGroup = (Group)this.get(0);
							firstGroup.add(app);
					    	// Saved after add so the file records the group it was placed in.
					    	app.setXML();			
						}
					}
				}
		}
	}
	
	void removePackage(String packageName) {
		// The lookup starts at root, so it covers the whole tree. remove deletes the icon, but the
		// saved XML file stays.
		Application app = (Application)getRoot().findItemByPackageName(packageName);
		if (app != null) {
			app.getParent().remove(app);
		}
	}
}
