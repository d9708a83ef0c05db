package com.galberia.fragment;

import androidx.fragment.app.Fragment;

import com.galberia.application.GalberiaApplication;
import com.galberia.models.Card;

/**
 * Base class for fragments common across the app.
 */
public class BaseFragment extends Fragment {
	private Card card = null;
	/**
	 * Return the current card.
	 * @return Current card
	 */
	public Card getCard()
	{
		// Fetched on the first call and kept. A null result is fetched again on the next call.
		if (card == null){
			card = GalberiaApplication.getAppliation().getCurrentCard();
		}
		return card;
	}
}
