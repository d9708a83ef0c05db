/*
 * Drives a filterable store picker on top of StoreListAdapter, using the inherited locations and
 * inflater. The constructor copies the given favourites list into filteredStores and keeps at most
 * the first three entries flagged fav as favouriteStores. An empty query returns every location
 * sorted by distance with those favourites moved to the front; a query returns the locations whose
 * name or address contains it, ignoring case, sorted by name. publishResults swaps in the new
 * list, tells the optional PublishFilterResults listener and refreshes the view, and getView shows
 * the favourite mark only for kept favourites.
 */
package com.galberia.adaptor;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.galberia.R;
import com.galberia.application.GalberiaApplication;
import com.galberia.models.BusinessLocation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AdaptorStoreSelection extends StoreListAdapter implements Filterable {

	protected ArrayList<BusinessLocation> favouriteStores;
	protected StoreListFilter storeFilter;
	
	/**
	 * Notified with each newly published list; it can also be set through setPublishFilterResults.
	 */
	public PublishFilterResults publishFilterResults = null;

	public interface PublishFilterResults {
		void onPublishResults(ArrayList<BusinessLocation> stores);
	}
	protected Context context;
	protected ArrayList<BusinessLocation> filteredStores;

	public AdaptorStoreSelection(ArrayList<BusinessLocation> stores, ArrayList<BusinessLocation> favouriteStores, Context context) {
		super(stores, context);
		this.context = context;
		updateLists(favouriteStores);
	}
	 
	protected void updateLists(ArrayList<BusinessLocation> favouriteStores) {
		// Until the filter first runs, the rows are the list passed as favouriteStores, not the
		// stores given to the superclass.
		filteredStores = new ArrayList<BusinessLocation>();
		filteredStores.addAll(favouriteStores);
		this.favouriteStores = new ArrayList<BusinessLocation>();
		int favCount = 0;
		for (int i = 0; i < filteredStores.size(); i++) {
			// For example, with fav flags true, false, true, true, true, the first, third and
			// fourth stores are kept and the loop stops at the fifth.
			if (favCount < 3) {
				// it has to pick max 3 faviourite stores
				if (filteredStores.get(i).isFav()) {
					favCount = favCount + 1;
					this.favouriteStores.add(filteredStores.get(i));
				}
			} else {
				break;
			}
		}
	}

	@Override
	public int getCount() {
		try {
			// A null list gives 0 rows.
			return filteredStores.size();
		} catch (Exception e) {
			if (!GalberiaApplication.getAppliation().isRelease()) {
				e.printStackTrace();
			}
		}

		return 0;
	}

	@Override
	public Filter getFilter() {
		// One filter is created lazily and reused for every query.
		if (storeFilter == null){
			storeFilter = new StoreListFilter();
		}
		return storeFilter;
	}

	
	@Override
	public BusinessLocation getItem(int position) {
		try {
			return filteredStores.get(position);
		}catch(Exception e){
			if(!GalberiaApplication.getAppliation().isRelease()){
				e.printStackTrace();
			}
			return null;
		}
		
	}

	public PublishFilterResults getPublishFilterResults() {
		return publishFilterResults;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			ViewHolder holder = null;
			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				convertView = inflater.inflate(R.layout.record_storelist, null);
				holder = new ViewHolder(convertView);
			}

			// A store flagged fav but beyond the first three kept favourites shows no mark.
			if (filteredStores.get(position).isFav() && favouriteStores.contains(filteredStores.get(position))) {
				holder.favourite.setVisibility(View.VISIBLE);
			} else {
				holder.favourite.setVisibility(View.GONE);
			}
			holder.storeName.setText(filteredStores.get(position).getName());
			// With address A and city C the row shows "A, C"; with no city it shows A alone.
			if(filteredStores.get(position).getCityName()!=null && filteredStores.get(position).getCityName().length()>0)
				holder.address.setText(filteredStores.get(position).getAddress()+ ", " + filteredStores.get(position).getCityName());
			else
				holder.address.setText(filteredStores.get(position).getAddress());
			
			// A null or empty distance shows as "0" followed by the miles string.
			if (filteredStores.get(position).getDistance() != null && filteredStores.get(position).getDistance().length() > 0)
				holder.distance.setText(filteredStores.get(position).getDistance() + context.getString(R.string.miles));
			else
				holder.distance.setText("0" + context.getString(R.string.miles));
		} catch (Exception e) {
			if (!GalberiaApplication.getAppliation().isRelease()) {
				e.printStackTrace();
			}
		}
		return convertView;
	}

	// re arrange it so that custom list start with favourite stores
	public void reArrange(ArrayList<BusinessLocation> tempStores, BusinessLocation currentStore) {
		// Matching uses equals; the first match moves to index 0, and a store not in the list is
		// ignored.
		int x = tempStores.indexOf(currentStore);
		if (x >= 0) {
			tempStores.add(0, tempStores.remove(x));
		}
	}

	public void setPublishFilterResults(PublishFilterResults listenerResults) {
		this.publishFilterResults = listenerResults;
	}

	public void sortListByLocations(List<BusinessLocation> tempStores) {
		Collections.sort(tempStores, new Comparator<BusinessLocation>() {

			@Override
			public int compare(BusinessLocation lhs, BusinessLocation rhs) {
				// A null or empty distance sorts as 0, so it comes first. A non-numeric distance throws
				// NumberFormatException out of the sort.
				Double loc1 = Double.valueOf(Double.parseDouble(lhs.getDistance() != null && lhs.getDistance().length() > 0 ? lhs.getDistance() : "0"));
				Double loc2 = Double.valueOf(Double.parseDouble(rhs.getDistance() != null && rhs.getDistance().length() > 0 ? rhs.getDistance() : "0"));
				return loc1.compareTo(loc2);
			}
		});
	}

	public void sortListByNames(List<BusinessLocation> tempStores) {
		Collections.sort(tempStores, new Comparator<BusinessLocation>() {

			@Override
			public int compare(BusinessLocation lhs, BusinessLocation rhs) {
				// String compareTo is case-sensitive, so uppercase names sort before lowercase
				// ones; a null name throws.
				return lhs.getName().compareTo(rhs.getName());
			}
		});
	}

	private class StoreListFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {

			FilterResults filterResults = new FilterResults();
			if (constraint == null || constraint.length() == 0) {

				// Sorting a copy leaves the inherited locations list in its original order.
				ArrayList<BusinessLocation> sortedStores = new ArrayList<BusinessLocation>(locations);
				sortListByLocations(sortedStores);
				// Moving favourites to the front from last to first keeps their order: favourites
				// A, B, C are moved as C, then B, then A, giving A, B, C first.
				for (int i = favouriteStores.size() - 1; i >= 0; i--) {
					reArrange(sortedStores, favouriteStores.get(i));
				}
				filterResults.values = sortedStores;
				filterResults.count = sortedStores.size();

			} else {

				ArrayList<BusinessLocation> tempStores = new ArrayList<BusinessLocation>();
				for (int i = 0; i < locations.size(); i++) {
					BusinessLocation bs = locations.get(i);
					// Both sides are lowercased, so matching ignores case; a null name or address
					// throws out of the filter.
					if (bs.getName().toLowerCase().contains(constraint.toString().toLowerCase()) || bs.getAddress().toLowerCase().contains(constraint.toString().toLowerCase())) {
						tempStores.add(locations.get(i));
					}
				}
				sortListByNames(tempStores);
				filterResults.values = tempStores;
				filterResults.count = tempStores.size();
			}

			return filterResults;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// Replaces the list that getCount, getItem and getView read before listeners and the
			// view are told.
			filteredStores = (ArrayList<BusinessLocation>) results.values;
			if (publishFilterResults != null) {
				publishFilterResults.onPublishResults(filteredStores);
			}
			notifyDataSetChanged();
		}

	}

	protected class ViewHolder {
		private TextView storeName, distance, address;
		private ImageView favourite;

		public ViewHolder(View view) {
			// Looked up once per inflated row; the holder is then kept in the row's tag for reuse.
			storeName = (TextView) view.findViewById(R.id.tvStoreName);
			distance = (TextView) view.findViewById(R.id.tvDistance);
			address = (TextView) view.findViewById(R.id.tvAddressOfBusiness);
			favourite = (ImageView) view.findViewById(R.id.favourite);

			view.setTag(this);
		}
	}
}
