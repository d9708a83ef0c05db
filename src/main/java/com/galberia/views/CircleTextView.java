/*
 * Draws a ring behind the text. A stroke-coloured disk sized by the view's larger side goes down
 * first, then a fill-coloured disk inset by the stroke width, then the TypefacedTextView text on
 * top. Colours and width default to 0, which means transparent and no inset.
 */
package com.galberia.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

/*
@Summary This is the custom text view drawn on a circular background with a stroke.
 */
public class CircleTextView extends TypefacedTextView {
    int solidColor;
    int strokeColor;
    private float strokeWidth;

    public CircleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint("DrawAllocation")
    @Override
    public void draw(Canvas canvas) {

        Paint paintFill = new Paint();
        paintFill.setColor(solidColor);
        paintFill.setFlags(Paint.ANTI_ALIAS_FLAG);

        Paint paintStroke = new Paint();
        paintStroke.setColor(strokeColor);
        paintStroke.setFlags(Paint.ANTI_ALIAS_FLAG);

        int centerY = 0;
        int centerX = 0;
        int radius = 0;

        int height = getHeight();
        int width = getWidth();

        // The larger side sets the circle. A 40x60 view gives 60, a centre of (30,30) and a radius
        // of 30; setHeight and setWidth then ask for a 60x60 square.
        int measureSpec = height > width ? height : width;

        centerY = (int) (measureSpec / 2);
        centerX = (int) (measureSpec / 2);
        radius = (int) (measureSpec / 2);

        setHeight(measureSpec);
        setWidth(measureSpec);

        canvas.drawCircle(centerX, centerY, radius, paintStroke);
        // The inset disk leaves a ring strokeWidth pixels wide from the disk underneath. Both
        // paints use the default fill style.
        canvas.drawCircle(centerX, centerY, (radius - strokeWidth), paintFill);
        super.draw(canvas);
    }

    public void setSolidColor(String color) {
        solidColor = Color.parseColor(color);
    }

    public void setStrokeColor(String color) {
        strokeColor = Color.parseColor(color);
    }

    public void setStrokeWidth(int width) {
        // Width is given in dp and stored in pixels, so 3 at density 2.0 gives 6.
        strokeWidth = ((Context) this.getContext()).getResources().getDisplayMetrics().density * width;
    }

}
