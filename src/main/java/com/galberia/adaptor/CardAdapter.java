/*
 * Feeds a Gallery one card per list of check-in details, where position 0 is the punch card and
 * every later position is a card to redeem. Each getView inflates a new row and has
 * GalberiaBaseCardView render that position's stamps. It sizes the card to the given width less a
 * fixed padding. Then bindPunchButtons sets the button text, the free-item message and a click
 * action that calls back into ICardAdapter. The required punch count is read from the
 * application's current card when an adapter is built and is kept in a static field shared by
 * every instance.
 */
package com.galberia.adaptor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galberia.R;
import com.galberia.application.GalberiaApplication;
import com.galberia.models.Card;
import com.galberia.models.CheckinDetails;
import com.galberia.views.GalberiaBaseCardView;

import java.util.ArrayList;

/**
 * Card adapter.
 */
public class CardAdapter extends BaseAdapter
{

    /** The context. */
    protected Context context;

    /** The inflater. */
    protected LayoutInflater inflater;
    
    /** The callback. */
    protected ICardAdapter callback;
    
    /** The current card. */
    protected Card currentCard;
    
    /** The required punches. */
    protected static int requiredPunches = 2;
    
    /** The padding in dip. */
    protected static int paddingDip = 60;
    
    /** The width. */
    protected int width = 0;
    
    /** The padding in pixels. */
    protected int paddingPx;
    
    /**
     * The Interface ICardAdapter.
     */
    public interface ICardAdapter
    {
        
        /**
         * Do punch.
         */
        public void doPunch();
        
        /**
         * Confirm redeem.
         */
        public void confirmRedeem();
        
        /**
         * Gets the total punches.
         *
         * @return the total punches
         */
        public int getTotalPunches();
    }
    
    /** The checkins. */
    protected ArrayList<ArrayList<CheckinDetails>> checkins;

    /**
     * The Class ViewHolder.
     */
    protected class ViewHolder
    {
        
        /**
         * Instantiates a new view holder.
         *
         * @param v the v
         * @param stamp the stamp
         */
        public ViewHolder(View v, ArrayList<CheckinDetails> stamp)
        {
            // Only tags the view; the stamp list passed in is not kept.
            v.setTag(this);
        }
    }

    /**
     * Instantiates a new card adapter.
     *
     * @param callback the callback
     * @param context the context
     * @param stamps the stamps
     * @param width the width
     */
    public CardAdapter(ICardAdapter callback, Context context, ArrayList<ArrayList<CheckinDetails>> stamps, int width)
    {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.checkins = stamps;
        this.callback = callback;
        currentCard = GalberiaApplication.getAppliation().getCurrentCard();
        // Overwrites the static requiredPunches, so the most recently built adapter sets the
        // divisor every instance uses. If the application has no current card, this line throws
        // NullPointerException out of the constructor.
        requiredPunches = currentCard.getRequiredPunches();
        this.width = width;

        // Converted once here; getView subtracts it from width for every card.
        paddingPx = GalberiaApplication.getAppliation().getDeviceResourceHandler().convertDIPToPX(paddingDip);
    }

    /**
     * Gets the item noun.
     *
     * @param i the i
     * @return the item noun
     */
    protected String getItemNoun(int i){
        // Counts above one take the plural noun; zero and one take the singular, so 0 free items
        // reads with the singular string.
        if (i > 1) {
            return context.getString(R.string.str_items);
        } else {
            return context.getString(R.string.str_item);
        }
    }
    /**
     * Bind punch buttons.
     *
     * @param position the position
     * @param tv_SwipeToRedeem the tv_ swipe to redeem
     * @param btn_GalberiaRedeem the btn_ galberia redeem
     */
    protected void bindPunchButtons(int position, TextView tv_SwipeToRedeem, TextView btn_GalberiaRedeem)
    {
        View.OnClickListener listener;
        
        int total = callback.getTotalPunches();
        // Free items are whole multiples of the required count: a total of 7 with 2 required gives
        // 3, shown with the plural noun. A required count of 0 throws ArithmeticException, which
        // getView catches.
        int freePunches = total / requiredPunches;
        tv_SwipeToRedeem.setText((context.getString(R.string.msg_FreeRedeemItems,("" + freePunches),getItemNoun(freePunches))));

        if (position == 0)
        {
            if (GalberiaApplication.getAppliation().getCurrentUser() == null)
            {
                // Without a logged-in user the button asks to log in and the message is hidden,
                // but the same doPunch listener set below is still attached.
                btn_GalberiaRedeem.setText(context.getString(R.string.str_tap_to_login));
                tv_SwipeToRedeem.setVisibility(View.INVISIBLE);
            }
            else
            {  
            	btn_GalberiaRedeem.setText(context.getString(R.string.str_tap_to_punch));
            	// The free-item message shows on the punch card only when at least one redeem card
            	// follows it.
            	if (checkins.size() > 1)
         	        tv_SwipeToRedeem.setVisibility(View.VISIBLE);
            	else
         	        tv_SwipeToRedeem.setVisibility(View.INVISIBLE);
            }
            
            listener = new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    callback.doPunch();
                }
            };
        }
        else
        {
        	// Redeem cards hide the message and route clicks to confirmRedeem.
        	tv_SwipeToRedeem.setVisibility(View.INVISIBLE);
        	btn_GalberiaRedeem.setText(context.getString(R.string.str_tap_to_redeem));
            listener = new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    callback.confirmRedeem();
                }
            };
        }

        // A new listener is set on each bind, replacing any earlier one on the button.
        btn_GalberiaRedeem.setOnClickListener(listener);
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount()
    {
        try
        {
            // A null checkins list throws here, and the adapter then reports zero cards.
            return checkins.size();
        }
        catch (Exception ex)
        {
            if(!GalberiaApplication.getAppliation().isRelease())
                ex.printStackTrace();
        }

        return 0;
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public ArrayList<CheckinDetails> getItem(int position)
    {
        try
        {
            // An out-of-range position or a null list gives null, which getView then passes to
            // getGalberiaCardView.
            return checkins.get(position);
        }
        catch (Exception ex)
        {
            if(!GalberiaApplication.getAppliation().isRelease())
                ex.printStackTrace();
        }

        return null;
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position)
    {
        // Every card reports id 0, so ids cannot tell cards apart.
        return 0;
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        try
        {
        	
            // A new row is inflated on every call and convertView is ignored, so nothing from a
            // recycled row carries over.
            convertView = inflater.inflate(R.layout.item_gallery_card, null);
            
            GalberiaBaseCardView cardView = new GalberiaBaseCardView(context);
            final ArrayList<CheckinDetails> stamp = getItem(position);
            View renderView = convertView.findViewById(R.id.CardItem_v_Card);
            View v = cardView.getGalberiaCardView(stamp, renderView);
            
            // With width 1080 and a paddingPx of 180, both the card and the gallery row get 900
            // pixels wide.
            int v_widths = width - paddingPx;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(v_widths, RelativeLayout.LayoutParams.MATCH_PARENT);
         
            TextView tv_SwipeToRedeem = (TextView) convertView.findViewById(R.id.CardItem_tv_SwipeToRedeem);
            TextView btn_GalberiaRedeem = (TextView) convertView.findViewById(R.id.CardItem_btn_GalberiaRedeem);
            bindPunchButtons(position, tv_SwipeToRedeem, btn_GalberiaRedeem);
            // The card view takes RelativeLayout params and the row takes Gallery params, both at
            // the reduced width and full height.
            v.setLayoutParams(params);
            convertView.setLayoutParams(new Gallery.LayoutParams(v_widths, Gallery.LayoutParams.MATCH_PARENT));
        }
        catch (Exception ex)
        {
            // On any failure the row is returned as far as it got, and the trace is printed only
            // in non-release builds.
            if(!GalberiaApplication.getAppliation().isRelease())
                ex.printStackTrace();
        }
        return convertView;
    }
}
