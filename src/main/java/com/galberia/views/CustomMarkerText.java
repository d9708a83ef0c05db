package com.galberia.views;

import android.content.Context;
import android.util.AttributeSet;

/*
@Summary This is the custom text view that is measured as a square using the larger measure spec.
 */
public class CustomMarkerText extends TypefacedTextView {

    public CustomMarkerText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passes the larger of the two encoded specs for both dimensions, so the view is measured
        // as a square.
        if (widthMeasureSpec > heightMeasureSpec)
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        else
            super.onMeasure(heightMeasureSpec, heightMeasureSpec);
    }
}
