/*
 * Represents one launchable activity in the launcher tree. A tap starts that activity, and a long
 * press opens an edit dialog that renames, hides, regroups or uninstalls it. Its state is kept in
 * one XML file per class name in the external "xml/application" directory: getXML reads it back,
 * getFromXML reads one attribute without changing the object, setXML writes it, and deleteXML and
 * deleteIcon remove saved files. refresh fills in package name, label and icon through the root
 * item. Moving between groups goes through the parent Group's add, remove and update.
 */
package ralleren.grenadelauncher;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class Application extends GroupItem {

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// Built from the saved package and class name, so the launch targets exactly this activity
		// instead of resolving an intent.
		ComponentName component = new ComponentName(getPackageName(), getClassName());
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_MAIN);
	    // These flags start the app in its own task, or bring an existing task forward in its
	    // launch state, as a home-screen launch does.
	    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | 
	    		Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
	    intent.setComponent(component);
		adapterView.getContext().startActivity(intent);
	}

	@Override
	public void onItemLongClick(AdapterView<?> adapterView, View view,
			int position, long id) {
		
		LayoutInflater inflater = LayoutInflater.from(adapterView.getContext());
		AlertDialog.Builder builder = new  AlertDialog.Builder(adapterView.getContext());   
		View inflatedView = inflater.inflate(R.layout.app_edit, null);
		builder.setView(inflatedView);
		
		//dialog box text box
		final EditText appLabel = (EditText) inflatedView.findViewById(R.id.text_app_label);
		appLabel.setText(getLabel());
		
		//icon
		ImageView imgIcon = (ImageView) inflatedView.findViewById(R.id.image_app_icon);
		imgIcon.setImageDrawable(getIcon());
		
		//hidden checked box
		final CheckBox checkHidden = (CheckBox) inflatedView.findViewById(R.id.check_hidden);
		checkHidden.setChecked(getHidden());
		
		//uninstall
		final CheckBox checkUninstall = (CheckBox) inflatedView.findViewById(R.id.check_uninstall);
		final String packageName = getPackageName();
		final View listViewRef = adapterView;
		
		//spinner for selecting group
		final Spinner spinGroup = (Spinner) inflatedView.findViewById(R.id.spinner_app_group);
		// The spinner lists only root's direct children in getGroupList order, so spinner position
		// i maps to rootGroup.getGroupList().get(i), which the apply handler relies on.
		final Group rootGroup = (Group) getRoot();
		List<String> spinList = new ArrayList<String>();
		for (GroupItem item : rootGroup.getGroupList()) {
			spinList.add(item.getLabel());
		}
        // Creating adapter for spinner
        ArrayAdapter<String> spinAdapter = new ArrayAdapter<String>(adapterView.getContext(), 
        		android.R.layout.simple_list_item_1, spinList);       
        spinGroup.setAdapter(spinAdapter);
        //show what group the package is in currently
        for (int i = 0; i < rootGroup.size(); i++) {
        	// Preselects the current group; if the parent is not a direct child of root, nothing
        	// matches and the spinner stays at position 0.
        	if (this.getParent().equals(rootGroup.get(i))) {
        		spinGroup.setSelection(i);
        		break;
        	}
        }

        // Captured because inside the anonymous listener "this" is the listener, not the
        // application.
        final Application application = this;
		//normal ok cancel buttons
		builder.setPositiveButton(R.string.apply, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            	// Uninstall takes priority: label, group and hidden edits are all discarded and
            	// the system uninstall screen opens instead.
            	if (checkUninstall.isChecked()) {
			    	// For example, package "x.y" gives the URI "package:x.y", which ACTION_DELETE
			    	// needs.
			    	Uri uninstallUri = Uri.parse(String.format("package:%s", packageName));
			    	Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, uninstallUri);
			    	uninstallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    	listViewRef.getContext().startActivity(uninstallIntent);
            	} else {
	            	// The label is set before any move so that the sort triggered by add or update
	            	// orders the list by the new label.
	            	application.setLabel(appLabel.getText().toString());
	            	
	            	//move the app to a different group
	            	int pos = spinGroup.getSelectedItemPosition();
	        		Group oldParent = application.getParent();
	        		Group newParent = (Group)rootGroup.getGroupList().get(pos);
	        		// Hiding only removes the item from its current group and attaches it nowhere.
	        		// remove does not clear the parent, so setXML still records the old group as
	        		// parent.
	        		if (checkHidden.isChecked()) {
	        			oldParent.remove(application);
	        		} else if (oldParent == newParent) {
	        			newParent.update();
	        		} else {
	        			// add also sets the parent to the new group, so setXML below records the
	        			// new group.
	        			oldParent.remove(application);
	            		newParent.add(application);
	        		}
	            	application.setHidden(checkHidden.isChecked());

	            	// Saved last, so the file holds the final label, parent and hidden flag.
	            	application.setXML();	
            	}
            }
        });
		// Cancel discards everything, because the dialog fields are read only in the apply
		// handler.
		builder.setNegativeButton(R.string.cancel, null);
		builder.show();				
	}

	/**
	 * Loads saved state only if the file's classname attribute equals this class name. Missing,
	 * unreadable or malformed files leave the object unchanged. With setParent true, the item is
	 * attached to the group named in "parent", or to root if that group is absent or unknown, as
	 * long as it is not hidden and its activity still resolves.
	 */
	void getXML(Boolean setParent) {
		// Same path scheme as getFromXML, setXML and deleteXML, so the class name must be set
		// before calling.
		File newFile = new File(Environment.getExternalStorageDirectory().toString() +
				"/data/ralleren.grenadelauncher/xml/application/" + getClassName() + ".xml");
		if (newFile.exists()) {
			try (InputStream in_s = new BufferedInputStream(new FileInputStream(newFile))) {
				XmlPullParser parser = Xml.newPullParser();
				parser.setInput(in_s, null);
				int eventType = parser.getEventType();
				
				// Scans to the first "application" start tag whose classname matches. A tag naming
				// another class is skipped and the scan continues.
				while (eventType != XmlPullParser.END_DOCUMENT){
					switch (eventType){
			        	case XmlPullParser.START_TAG:
			        		String name = parser.getName();
			        		if (name.equalsIgnoreCase( "application")) {
			        			String className = parser.getAttributeValue(null, "classname");
			        			if (this.getClassName().equals(className)) {
			        				this.setLabel(parser.getAttributeValue(null, "label"));
									this.setClassName(className);
									this.setPackageName(parser.getAttributeValue(null, "packagename"));
									String hidden = parser.getAttributeValue(null, "hidden");
									// Boolean.valueOf yields false for null or any text other than
									// "true" in any case.
									this.setHidden(Boolean.valueOf(hidden));										
									// Runs before refresh, so refresh loads the system icon only
									// if this call left the icon null.
									this.setIcon();
									
									// If the activity no longer resolves, refresh deletes the
									// files, but the values just read stay in memory.
									this.refresh();
									if (setParent && !this.getHidden() && this.getRoot()
											.getActivityFromClassName(className) != null) {
										String strParent = parser.getAttributeValue(null, "parent");
										Group parent = (Group) this.getRoot().findGroup(strParent);
										parent.add(this);
									}
			        				// Stops at the first match. The try-with-resources still
			        				// closes the stream, and parse or read errors leave the object
			        				// as loaded so far.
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
	
	/**
	 * Returns the named attribute of the first "application" tag, whatever its classname. It gives
	 * null when the file is missing, the tag or attribute is absent, or parsing fails. It touches
	 * no object state, so it works before a root is set.
	 */
	String getFromXML(String attribute) {
		File newFile = new File(Environment.getExternalStorageDirectory().toString() +
				"/data/ralleren.grenadelauncher/xml/application/" + getClassName() + ".xml");
		String value = null;
		if (newFile.exists()) {
			try (InputStream in_s = new BufferedInputStream(new FileInputStream(newFile))) {
				XmlPullParser parser = Xml.newPullParser();
				parser.setInput(in_s, null);
				int eventType = parser.getEventType();
				
				while (eventType != XmlPullParser.END_DOCUMENT){
					switch (eventType){
			        	case XmlPullParser.START_TAG:
			        		String name = parser.getName();
			        		if (name.equalsIgnoreCase( "application")) {
			        			value = parser.getAttributeValue(null, attribute);
			        			return value;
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
		return value;
	}
	
    void setXML() {
    	File newFile = new File(Environment.getExternalStorageDirectory().toString() +
				"/data/ralleren.grenadelauncher/xml/application/" + getClassName() + ".xml");
		// Directories are created only on the first save of this class name.
		if (!newFile.exists()) {
			String fName = newFile.getPath();
	    	fName = fName.substring(0,fName.lastIndexOf("/"));
	    	File tmpFile = new File(fName);
	    	tmpFile.mkdirs();
		}
    	
    	XmlSerializer serializer = Xml.newSerializer();
    	// Serialized to a string first, so a serializer failure before the write leaves any
    	// existing file untouched.
    	StringWriter writer = new StringWriter();

    	try {
    		serializer.setOutput(writer);
    		serializer.startDocument("UTF-8", true);

     		serializer.startTag(null, "application");

    		serializer.attribute(null, "packagename", this.getPackageName());
    		serializer.attribute(null, "label", this.getLabel());
     		// A parent is required here. Under root this is "root", which findGroup maps back to
     		// root.
     		serializer.attribute(null, "parent", this.getParent().getClassName());
     		serializer.attribute(null, "classname", this.getClassName());
    		// Written as "true" or "false", which Boolean.valueOf and parseBoolean read back.
    		serializer.attribute(null, "hidden", this.getHidden().toString());

    		serializer.endTag(null, "application");
    		serializer.endDocument();

    		// FileWriter truncates the old file, so each save replaces it completely.
    		try (FileWriter fileWriter = new FileWriter(newFile)) {
    			fileWriter.write(writer.toString());
    		}
    	}
    	catch (IOException e) {
    		// Failures are only logged, so callers cannot tell that the save did not happen.
    		Log.e("writeToFile", e.toString());
    	}
    }
    
    /**
     * Without this file, a later createPackageList sees a null package name and treats the
     * activity as new.
     */
    void deleteXML() {
    	File newFile = new File(Environment.getExternalStorageDirectory().toString() +
				"/data/ralleren.grenadelauncher/xml/application/" + getClassName() + ".xml");
    	if (newFile.exists()) {
    		newFile.delete();
    	}
    }
	
    /**
     * Icons live in the separate "xml/res" directory as <classname>.png; Group.remove calls this.
     */
    void deleteIcon() {
    	File newFile = new File(Environment.getExternalStorageDirectory().toString() +
				"/data/ralleren.grenadelauncher/xml/res/" + getClassName() + ".png");
    	if (newFile.exists()) {
    		newFile.delete();
    	}
    }
    
    /**
     * Skipped for hidden entries and entries without a class name. If the activity no longer
     * resolves, the saved XML and icon file are deleted and getXML does not attach it. Label
     * and icon are only filled when missing, so a label loaded from XML wins over the system
     * label.
     */
    void refresh () {
    	//refresh info that may have changed
    	if (getClassName() != null &&
    		getHidden() != true) {
	    	// A null result means no activity with this class name resolves any more.
	    	ResolveInfo activity = this.getRoot().getActivityFromClassName(getClassName());
	    	if (activity == null) {
	    		deleteXML();
	    		deleteIcon();
	    	} else {
		    	PackageManager pm = this.getRoot().getPackageManager();
	    		
				//record info not in file
				this.setPackageName(activity.activityInfo.applicationInfo.packageName);
				if (this.getLabel() == null) 
					this.setLabel(activity.activityInfo.loadLabel(pm).toString());
				if (this.getIcon() == null) {
					this.setIcon(activity.activityInfo.loadIcon(pm));
				}
	    	}
    	}
    }
}
