package com.galberia.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView that shows an empty view in its place while the adapter has no items. The adapter
 * is observed, so adding or removing items switches between the list and the empty view. With no
 * adapter set, the empty view is shown.
 */
public class GalberiaRecyclerView extends RecyclerView {
	private View emptyView;

	/**
	 * Item changes and moves keep the count the same, so only these three callbacks recheck for
	 * empty.
	 */
	private final AdapterDataObserver emptyObserver = new AdapterDataObserver() {
		@Override
		public void onChanged() {
			checkIfEmpty();
		}

		@Override
		public void onItemRangeInserted(int positionStart, int itemCount) {
			checkIfEmpty();
		}

		@Override
		public void onItemRangeRemoved(int positionStart, int itemCount) {
			checkIfEmpty();
		}
	};

	public GalberiaRecyclerView(Context context) {
		super(context);
	}

	public GalberiaRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GalberiaRecyclerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Only one of the list and the empty view is visible. A null empty view leaves the list
	 * visibility alone.
	 */
	protected void checkIfEmpty() {
		if (emptyView == null) {
			return;
		}
		boolean isEmpty = getAdapter() == null || getAdapter().getItemCount() == 0;
		emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
		// The list itself is hidden while empty, so the empty view takes its place.
		setVisibility(isEmpty ? View.GONE : View.VISIBLE);
	}

	@Override
	public void setAdapter(Adapter adapter) {
		// The observer moves from the old adapter to the new one, so an old adapter no longer
		// changes the empty view.
		Adapter oldAdapter = getAdapter();
		if (oldAdapter != null) {
			oldAdapter.unregisterAdapterDataObserver(emptyObserver);
		}
		// The check at the end reads getAdapter(), so the new adapter must be set before it runs.
		super.setAdapter(adapter);
		if (adapter != null) {
			adapter.registerAdapterDataObserver(emptyObserver);
		}
		checkIfEmpty();
	}

	/**
	 * Can be called before or after setAdapter; either order ends in the same visibility.
	 */
	public void setEmptyView(View emptyView) {
		this.emptyView = emptyView;
		checkIfEmpty();
	}
}
