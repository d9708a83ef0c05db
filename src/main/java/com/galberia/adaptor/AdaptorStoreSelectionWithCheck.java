/*
 * Shows stores as rows with a name, address, distance and checkbox, all bound from the inherited
 * filteredStores list. The constructor seeds that list with the favourite stores, so rows start as
 * the favourites, and each checkbox mirrors its store's selected flag.
 */
package com.galberia.adaptor;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galberia.R;
import com.galberia.application.GalberiaApplication;
import com.galberia.models.BusinessLocation;

import java.util.ArrayList;

/**
 * Adaptor store selection with check.
 */
public class AdaptorStoreSelectionWithCheck extends AdaptorStoreSelection
{
	/**
	 * Instantiates a new adaptor store selection with check.
	 *
	 * @param arrStores the arr stores
	 * @param arrFavouriteStores the arr favourite stores
	 * @param context the context
	 */
	public AdaptorStoreSelectionWithCheck(ArrayList<BusinessLocation> arrStores, ArrayList<BusinessLocation> arrFavouriteStores, Context context)
	{
		super(arrStores, arrFavouriteStores, context);

		// This runs after the superclass constructor, so it replaces whatever was put in
		// filteredStores there. Being a new list, it is unaffected by later additions to or
		// removals from the caller's favourites list.
		filteredStores = new ArrayList<BusinessLocation>(arrFavouriteStores);
	}
	
	/* (non-Javadoc)
	 * @see com.galberia.adaptor.AdaptorStoreSelection#updateLists(java.util.ArrayList)
	 */
	@Override
	protected void updateLists(ArrayList<BusinessLocation> filteredStores)
	{
		// Ignores the passed list and only resets favouriteStores to a new empty list;
		// filteredStores is left unchanged.
		this.favouriteStores = new ArrayList<BusinessLocation>();
	}

	/**
	 * The Class ViewHolder.
	 */
	protected class ViewHolder
    {
        private TextView storeName;
        private TextView distance;
        private TextView address;
        private CheckBox favourite;

        public ViewHolder(View v)
        {
      
            storeName = (TextView) v.findViewById(R.id.tvStoreName);
            distance = (TextView) v.findViewById(R.id.tvDistance);
            address = (TextView) v.findViewById(R.id.tvAddressOfBusiness);
            favourite = (CheckBox) v.findViewById(R.id.favourite);
            favourite.setChecked(false);
            // The tag lets getView take this holder from a recycled row instead of repeating the
            // four lookups.
            v.setTag(this);

        }
       
        
    }
	
	/* (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		try
		{
			ViewHolder holder;
			
			if (convertView != null)
				holder = (ViewHolder) convertView.getTag();
			else
			{
				convertView = inflater.inflate(R.layout.record_fav_storelist, null);
				holder = new ViewHolder(convertView);
			}			
			// Set on every bind because a recycled row keeps the checkbox state of the store it
			// showed before.
			holder.favourite.setChecked(filteredStores.get(position).isSelected());
			holder.storeName.setText(filteredStores.get(position).getName());
			holder.address.setText(filteredStores.get(position).getAddress());
			holder.distance.setText(filteredStores.get(position).getDistance());
		}
		catch (Exception ex)
		{
			// Failures such as a position past filteredStores are swallowed, and the row is
			// returned as it stands.
			if(!GalberiaApplication.getAppliation().isRelease())
			{
				ex.printStackTrace();
			}
		}
		return convertView;
	}
}
