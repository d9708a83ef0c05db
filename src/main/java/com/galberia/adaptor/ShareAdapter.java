package com.galberia.adaptor;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galberia.services.DeviceResourceHandler;

/**
 * Rows of the share chooser: one row per app that can take the share, with the app's icon and
 * label. The items are the ResolveInfo objects of the apps, passed as an Object array.
 */
public class ShareAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Every item must be a ResolveInfo, because getView casts it. A null array gives an empty
	 * list.
	 */
	private Object[] items;
	private PackageManager packageManager;

	public ShareAdapter(Context context, Object[] items) {
		this.context = context;
		this.items = items;
		packageManager = context.getPackageManager();
	}

	@Override
	public int getCount() {
		return (items != null) ? items.length : 0;
	}

	/**
	 * The item is a ResolveInfo; callers cast it to start the chosen app.
	 */
	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids change when the items change.
		return position;
	}

	/** Create a view for a row: icon on the left, app label beside it. */
	protected View createItemView() {
		DeviceResourceHandler resourceHandler = DeviceResourceHandler.getInstance(context);
		// 8 dp of padding and a 40 dp icon, turned into pixels for the device's density.
		int paddingPx = resourceHandler.convertDIPToPX(8);
		int iconSizePx = resourceHandler.convertDIPToPX(40);

		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);

		ImageView icon = new ImageView(context);
		row.addView(icon, new LinearLayout.LayoutParams(iconSizePx, iconSizePx));

		TextView label = new TextView(context);
		label.setPadding(paddingPx, 0, 0, 0);
		row.addView(label, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		return row;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is. The children are read by index (0 icon, 1 label), so
		// createItemView must add them in that order.
		View row = (convertView != null) ? convertView : createItemView();
		ResolveInfo info = (ResolveInfo) getItem(position);
		ImageView icon = (ImageView) ((ViewGroup) row).getChildAt(0);
		TextView label = (TextView) ((ViewGroup) row).getChildAt(1);
		icon.setImageDrawable(info.loadIcon(packageManager));
		label.setText(info.loadLabel(packageManager));
		return row;
	}
}
