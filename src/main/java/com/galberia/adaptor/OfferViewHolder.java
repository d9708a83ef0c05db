/*
 * Holds the four views of one offer row and forwards a tap anywhere on the row to the click
 * listener as an adapter position.
 */
package com.galberia.adaptor;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galberia.R;

public class OfferViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public TextView offerExpiry;
    public TextView offerTitle;
    public TextView offerDesc;
    public ImageView offerImageView;
    public OfferListAdapter offerListAdapter;
    public OfferListAdapter.OnOfferItemClickListener itemClickListener;

    public OfferViewHolder(OfferListAdapter adapter, View itemView, OfferListAdapter.OnOfferItemClickListener listener) {
        super(itemView);
        itemView.setOnClickListener(this);
        offerListAdapter = adapter;
        itemClickListener = listener;
        bindViews(itemView);
    }

    /**
     * The casts assume the item layout uses these view types for these ids.
     */
    protected void bindViews(View itemView) {
        offerTitle = (TextView) itemView.findViewById(R.id.txt_offer_title);
        offerExpiry = (TextView) itemView.findViewById(R.id.txt_offer_expiry);
        offerDesc = (TextView) itemView.findViewById(R.id.txt_offer_desc);
        offerImageView = (ImageView) itemView.findViewById(R.id.img_offer);
    }

    @Override
    public void onClick(View v) {
        // getAdapterPosition can return RecyclerView.NO_POSITION while the adapter is updating,
        // and that value is passed on unchanged.
        int position = getAdapterPosition();
        itemClickListener.onOfferItemClick(position);
    }
}
