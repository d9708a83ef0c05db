/*
 * Plays a frame-by-frame animation in this ImageView by looking up numbered drawables by name and
 * showing them one after another. startAnimation resets to frame 1 and schedules a Runnable on a
 * Handler; each run shows the current frame, advances the index and reposts itself after mDelay ms
 * until stopAnimation removes it.
 */
package com.galberia.vinovolo.views;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CursiveView extends ImageView {
    private final int COUNT_IMG_TAGLINE1 = 93;
    private final int COUNT_IMG_TAGLINE2 = 91;
    private int mIndex = -1;
    /**
     * Total frame count across both sequences, 93 + 91 = 184; the runnable wraps the index back to
     * 1 once it passes this.
     */
    private long maxNumberOfImage=COUNT_IMG_TAGLINE1+COUNT_IMG_TAGLINE2;
    private long mDelay = 25; //Default interval in ms

    public CursiveView(Context context) {
        this(context, null);
    }

    public CursiveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private int getImageId(int current_index) {
        int localIndex;
        String drawableName;
        // Indices 1 to 93 map straight to the first sequence; above that 93 is subtracted, so
        // index 94 loads tagline2_1 and 184 loads tagline2_91.
        if(current_index>COUNT_IMG_TAGLINE1) {
            localIndex=current_index-COUNT_IMG_TAGLINE1;
            drawableName ="tagline2_";
        }else{
            localIndex=current_index;
            drawableName ="tagline_";
        }
        return getResources().getIdentifier("com.galberia.vinovolo:drawable/"+drawableName+localIndex, null,
                null);
    }

    private Handler mHandler = new Handler();
    private Runnable nextImageAdder = new Runnable() {
        public void run() {
                setImageResource(getImageId(mIndex));
                invalidate();
                mIndex++;
                if(mIndex > maxNumberOfImage) {
                    mIndex=1;
                }
                mHandler.postDelayed(nextImageAdder, mDelay);
        }
    };

    /**
     * Takes effect at the next repost, since run reads mDelay each time it schedules itself.
     */
    public void setCharacterDelay(long millisec) {
        mDelay = millisec;
    }

    public void startAnimation() {
        mIndex = 1;
        // Removing any pending run first keeps a repeated start from running two loops at once.
        mHandler.removeCallbacks(nextImageAdder);
        mHandler.postDelayed(nextImageAdder, mDelay);
    }

    public void stopAnimation() {
        mHandler.removeCallbacks(nextImageAdder);
    }

}
