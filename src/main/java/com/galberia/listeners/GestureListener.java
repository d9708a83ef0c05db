/*
 * Turns touch input into left-fling, right-fling or plain-swipe callbacks on an IGestureListner,
 * in two independent ways. handleTouchEvents compares the first and last x positions of a gesture,
 * while onFling is fed by a GestureDetector and applies the platform's touch-slop and
 * fling-velocity thresholds. The list of x positions is the only state carried between calls, and
 * it is cleared at the end of each gesture.
 */
package com.galberia.listeners;

import android.content.Context;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import java.util.ArrayList;

/**
 * This class notifies user a fling to left, right or just a swipe of UserInputs
 */

public class GestureListener extends GestureDetector.SimpleOnGestureListener {

    /**
     * Overwritten in the constructor by the device's scaled touch slop, so onFling never sees the
     * value 2.
     */
    private int SWIPE_MIN_DISTANCE = 2;
    /**
     * Overwritten in the constructor by the device's scaled minimum fling velocity, in pixels per
     * second.
     */
    private int THRESHOLD_VELOCITY = 100;
    private ViewConfiguration	mViewConfig	= null;
    /**
     * Holds the x of every down, move, up and cancel event since the last up or cancel.
     */
    private ArrayList<Float> arrXMoves = new ArrayList<Float>();
    private Context         mCurrentContext = null;
    private IGestureListner iGestureListner = null;

    public interface IGestureListner {
        void OnFlingLeftListner();

        void OnFlingRightListner();

        void OnSwipeListner();

    }

    public GestureListener(Context pContext, IGestureListner pIGestureListner) {
        super();
        mCurrentContext = pContext;
        mViewConfig = ViewConfiguration.get(pContext);
        iGestureListner = pIGestureListner;
        SWIPE_MIN_DISTANCE = mViewConfig.getScaledTouchSlop();
        THRESHOLD_VELOCITY = mViewConfig.getScaledMinimumFlingVelocity();
    }

    /**
     * The listener must be non-null, because a null listener throws here uncaught. The method
     * always returns true, so every event is reported as consumed.
     */
    public Boolean handleTouchEvents(MotionEvent irEvent) {

        switch (irEvent.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            arrXMoves.add(irEvent.getX());
            break;
        case MotionEvent.ACTION_MOVE:
            arrXMoves.add(irEvent.getX());
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            arrXMoves.add(irEvent.getX());
            // Start minus end, so it is positive when the finger ends left of where it began. Down
            // at 300 and up at 120 gives 180, which is a left fling. An up with no earlier down
            // leaves one entry, which gives 0 and so a swipe.
            float lfMedian = arrXMoves.get(0) - arrXMoves.get(arrXMoves.size() - 1);
            // Reset before the callbacks run, so the next gesture starts empty even if a callback
            // throws.
            arrXMoves = new ArrayList<Float>();
            if (lfMedian == 0.0) {
                iGestureListner.OnSwipeListner();
            } else if (lfMedian > 0.0) {
                iGestureListner.OnFlingLeftListner();
            } else if (lfMedian < 0.0) {
                iGestureListner.OnFlingRightListner();
            }
            break;
        default:
            break;
        }

        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float irVelocityX, float irVelocityY) {
        try {

            if (Math.abs(irVelocityX) > THRESHOLD_VELOCITY) {
                // The distance must exceed the slop in one direction. A fast but short move
                // reaches the log branch and returns false.
                if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE) {

                    iGestureListner.OnFlingRightListner();
                    return true;
                } else if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE) {

                    iGestureListner.OnFlingLeftListner();
                    return true;
                } else {
                    Log.i("Error calulating fling", "e1 = " + e1.getX() + " e2 = " + e2.getX()
                            + SWIPE_MIN_DISTANCE + "SwipeDist ThresholdVel" + THRESHOLD_VELOCITY);
                }
            }
        } catch (Exception e) {
            // silently fail...
        }
        return false;
    }

    /**
     * Compares the unmasked action and fires on any up or cancel, whatever the direction.
     */
    public boolean swipe(MotionEvent irEvent) {

        if (irEvent.getAction() == MotionEvent.ACTION_CANCEL
                || irEvent.getAction() == MotionEvent.ACTION_UP) {
            iGestureListner.OnSwipeListner();
            return true;
        }
        return false;
    }
}
