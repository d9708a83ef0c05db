package com.galberia.adaptor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.galberia.R;
import com.galberia.models.UserNotification;

import java.util.ArrayList;

/**
 * News recycler adapter.
 */
public class NewsRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	
	/** The inflater. */
	protected LayoutInflater inflater;
	
	/** The context. */
	protected Context context;
	
	/** The notifications. */
	protected ArrayList<UserNotification> notifications;
	
	/** The edit mode. */
	protected boolean editMode;
	
	/** The empty view. */
	protected View emptyView;
	
	/**
	 * Instantiates a new news recycler adapter.
	 *
	 * @param notifications the notifications
	 * @param context the context
	 * @param editMode the edit mode
	 * @param emptyView the empty view
	 */
	public NewsRecyclerAdapter(ArrayList<UserNotification> notifications, Context context, boolean editMode,
							   View emptyView) {
		
		this.notifications = notifications;
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.editMode = editMode;
		this.emptyView = emptyView;
	}

	/* (non-Javadoc)
	 * @see androidx.recyclerview.widget.RecyclerView.Adapter#onBindViewHolder(androidx.recyclerview.widget.RecyclerView.ViewHolder, int)
	 */
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

		// Binding goes through bindHolder so that subclasses can override it.
		bindHolder(holder, position);
	}
	
	/**
	 * Bind holder.
	 *
	 * @param holder the holder
	 * @param position the position
	 */
	protected void bindHolder(final RecyclerView.ViewHolder holder, final int position) {
		// The cast holds because onCreateViewHolder only ever creates NewsViewHolder instances.
		final NewsViewHolder newsViewHolder = (NewsViewHolder) holder;
		// The list and the empty view are passed on each bind so the holder can remove items from
		// the shared list.
		newsViewHolder.bind(notifications, position, editMode, emptyView);
	}

	/* (non-Javadoc)
	 * @see androidx.recyclerview.widget.RecyclerView.Adapter#getItemCount()
	 */
	@Override
	public int getItemCount() {

		// This is the live list; removals made by NewsViewHolder change the count directly.
		return notifications.size();
	}

	/**
	 * Checks if is edits the click.
	 *
	 * @return true, if is edits the click
	 */
	public boolean isEditClick() {

		return editMode;
	}

	/**
	 * Sets the edits the click.
	 *
	 * @param editClick the new edits the click
	 */
	public void setEditClick(boolean editClick) {

		// Existing rows change only after the adapter is notified, since editMode is applied at
		// bind time.
		this.editMode = editClick;
	}

	/* (non-Javadoc)
	 * @see androidx.recyclerview.widget.RecyclerView.Adapter#onCreateViewHolder(android.view.ViewGroup, int)
	 */
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		
		// Passing parent with false keeps the layout params without attaching the view twice.
		View view = inflater.inflate(R.layout.item_news_v2, parent, false);
		NewsViewHolder rcv = new NewsViewHolder(view, context, this);
		
		return rcv;
	}
}
