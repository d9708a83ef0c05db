/*
 * Turns horizontal swipes into page changes on the activity held in the activity field:
 * left-to-right steps currentPage down, stopping at zero, right-to-left steps it up, and each
 * change redraws through updatePage.
 */
package com.galberia;

import android.view.View;

import com.galberia.custom.SwipeInterface;

class HomeSwipeListener implements SwipeInterface{
	
	HomeVisitBasedActivity activity;

	@Override
	public void bottom2top(View v) {
		
	}

	@Override
	public void left2right(View v) {
		if(activity.currentPage >0){
			activity.currentPage--;
			activity.updatePage();
		}
	}

	@Override
	public void right2left(View v) {

			activity.currentPage++;
			activity.updatePage();
		} 
	

	@Override
	public void top2bottom(View v) {
		
	}
	
	
}
