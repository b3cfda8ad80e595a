/*
 * Binds list items, which must be Application instances, to tile views, using the label text size,
 * icon minimum size and icon alpha the owner supplies through the setters. getView inflates the
 * layout given to setLayout, not the app_tile layout passed to the constructor, so setLayout must
 * be called before the list is shown.
 */
package ralleren.grenadelauncher;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class GroupItemAdapter extends ArrayAdapter<GroupItem> {
	
	private int mIconSize;
	private int mTextSize;
	private int mLayout;
	/**
	 * Passed to Drawable.setAlpha, so it ranges from 0 (transparent) to 255 (opaque). Left at its
	 * default of 0, icons are invisible.
	 */
	private int mIconAlpha;
	
	public GroupItemAdapter(Context context, List<GroupItem> items) {
		super(context, R.layout.app_tile, items);
	}
	
	public void setIconSize(int value) {
		this.mIconSize = value;
	}
	
	public void setTextSize(int value) {
		this.mTextSize = value;
	}
	
	public void setLayout(int layout) {
		this.mLayout = layout;
	}
	
	public void setIconAlpha(int value) {
		this.mIconAlpha = value;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) 
						this.getContext().getSystemService(
								Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(mLayout, null);
		// Every item must be an Application, or this cast throws ClassCastException.
		Application app = (Application) super.getItem(position);
		// Set up the app label text
		TextView tvAppLabel = (TextView) view
				.findViewById(R.id.appLabel);
		tvAppLabel.setTextSize(this.mTextSize);
		tvAppLabel.setText(app.getLabel());
		// Set up the app icon image
		ImageView ivAppIcon = (ImageView) view
				.findViewById(R.id.appIcon);
		ivAppIcon.setMinimumWidth(this.mIconSize);
		ivAppIcon.setMinimumHeight(this.mIconSize);
		
		// The alpha is set on the item's own drawable, so it applies wherever that drawable is
		// drawn.
		app.getIcon().setAlpha(this.mIconAlpha);
		
		ivAppIcon.setImageDrawable(app.getIcon());

		return view;
	}

}
