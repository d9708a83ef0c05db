/*
 * Callbacks through which question fragments report answer changes to their host activity.
 */
package com.galberia.fragment;

public interface OnAnswerUpdated {

	public void onListItemUnselected();
	public void onAddedTextInInput(String answer);
	public void onInputTextRemoved();
	public void onListTimeSelected(String answer);
}
