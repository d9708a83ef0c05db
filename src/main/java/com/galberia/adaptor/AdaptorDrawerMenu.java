/*
 * Builds the navigation drawer rows from DrawerRecords, inflating a new tupple_drawer_menu view on
 * every getView call and setting its name, icon, selected background, click listener, id and tag
 * from the record.
 */
package com.galberia.adaptor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galberia.R;
import com.galberia.models.DrawerRecord;

import java.util.ArrayList;

public class AdaptorDrawerMenu extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<DrawerRecord> drawerRecords;

	public AdaptorDrawerMenu(Context context, ArrayList<DrawerRecord> drawerRecords) {
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.drawerRecords = drawerRecords;
	}
	
	/** Create/inflate a view for each record in list dynamically.*/
	protected View createItemView(int position) {
		// A new view is inflated each time, so the selected background, which is set only for
		// active records, never carries over to another row.
		View view = inflater.inflate(R.layout.tupple_drawer_menu, null);
		TextView tvItemName = (TextView) view.findViewById(R.id.TuppleDrawer_tv_Title);
		ImageView ivItemImage = (ImageView) view.findViewById(R.id.TuppleDrawer_iv_Image);

		tvItemName.setText(getItem(position).getName());
		ivItemImage.setImageResource(getItem(position).getImageResource());

		// Perform Drawer item selection
		if (getItem(position).isActive())
			view.setBackgroundColor(context.getResources().getColor(R.color.bg_Drawer_ItemSelected));

		// Set Drawer Item Click Listener
		if (getItem(position).getOnDrawerItemClickListener() != null)
			view.setOnClickListener(getItem(position).getOnDrawerItemClickListener());

		// Set Item ID same as position
		view.setId(position);
		// The tag holds the record name, and the view id set just above equals the position.
		view.setTag(getItem(position).getName());
		return view;
	}

	@Override
	public int getCount() {
		// A null or empty list gives 0 rows.
		return (drawerRecords != null && drawerRecords.size() > 0) ? drawerRecords.size() : 0;
	}

	@Override
	public DrawerRecord getItem(int position) {
		// Not guarded, so an out-of-range position or a null list throws.
		return drawerRecords.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids equal positions, matching the view ids set in createItemView.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return createItemView(position);
	}
}
