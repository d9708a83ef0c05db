/*
 * Draws a coupon card in onDraw from values given to the constructor: a title, the amount with a
 * currency sign, a description, an optional valid-till line and an optional bitmap. initPaints
 * runs once from the constructor. It builds the text paints with fonts named by string resources
 * and precomputes every draw position as a percentage of cardWidth and cardHeight, so those sizes
 * must be final at construction. drawImage swaps in a new bitmap later and triggers a redraw.
 */
package com.galberia.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;

import com.galberia.R;
import com.galberia.application.GalberiaApplication;

public class CouponCardView extends View {

    protected Context context;
    protected String amount, description, title, validTill;
    protected Bitmap image;
    protected int cardWidth, cardHeight, imageX, imageY, titleX, titleY, amountY, descriptionY, validTillY, centerX;
    protected Paint titlePaint, descriptionPaint, validTillPaint, amountPaint, bitmapPaint;

    public CouponCardView(Context context, int cardWidth, int cardHeight, String title, String description, String amount, String validTill, Bitmap bitmap) {
        super(context);
        this.context = context;
        this.cardWidth = cardWidth;
        this.cardHeight = cardHeight;
        this.amount = amount;
        this.description = description;
        this.title = title;
        this.validTill = validTill;
        this.image = bitmap;
        initPaints();
    }

    protected void initPaints() {
        titlePaint = new Paint();
        // Converts dp to pixels, rounded to the nearest pixel: at density 1.5, 23 becomes 34.5 +
        // 0.5 = 35.
        titlePaint.setTextSize((int) (23 * getResources().getDisplayMetrics().density + 0.5f));
        titlePaint.setTextAlign(Paint.Align.CENTER);
        titlePaint.setColor(getResources().getColor(R.color.color_coupon_text));
        // An empty font resource selects bold sans-serif. Otherwise the asset is loaded, with the
        // same bold sans-serif used if loading throws; the stack trace is printed only in
        // non-release builds. The paints below repeat this pattern.
        if (context.getResources().getString(R.string.textRedeemableItemFont).length() >= 1) {
            try {
                titlePaint.setTypeface(Typeface.createFromAsset(getContext().getAssets(), context.getResources().getString(R.string.textRedeemableItemFont)));
            } catch (Exception e) {
                if (!GalberiaApplication.getAppliation().isRelease()) {
                    e.printStackTrace();
                }
                titlePaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
            }
        } else {
            titlePaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        }


        descriptionPaint = new Paint();
        descriptionPaint.setTextSize((int) (10 * getResources().getDisplayMetrics().density + 0.5f));
        descriptionPaint.setTextAlign(Paint.Align.CENTER);
        descriptionPaint.setColor(getResources().getColor(R.color.color_coupon_text));
        if (context.getResources().getString(R.string.textDescriptionFont).length() >= 1) {
            try {
                descriptionPaint.setTypeface(Typeface.createFromAsset(getContext().getAssets(), context.getResources().getString(R.string.textDescriptionFont)));
            } catch (Exception e) {
                if (!GalberiaApplication.getAppliation().isRelease()) {
                    e.printStackTrace();
                }
                descriptionPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
            }
        } else {
            descriptionPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        }


        validTillPaint = new Paint();
        validTillPaint.setTextSize((int) (10 * getResources().getDisplayMetrics().density + 0.5f));
        validTillPaint.setTextAlign(Paint.Align.CENTER);
        validTillPaint.setColor(getResources().getColor(R.color.color_coupon_text));
        if (context.getResources().getString(R.string.textValidTillFont).length() >= 1) {
            try {
                validTillPaint.setTypeface(Typeface.createFromAsset(getContext().getAssets(), context.getResources().getString(R.string.textValidTillFont)));
            } catch (Exception e) {
                if (!GalberiaApplication.getAppliation().isRelease()) {
                    e.printStackTrace();
                }
                validTillPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
            }
        } else {
            validTillPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        }


        amountPaint = new Paint();
        amountPaint.setTextSize((int) (13 * getResources().getDisplayMetrics().density + 0.5f));
        amountPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        amountPaint.setTextAlign(Paint.Align.CENTER);
        amountPaint.setColor(getResources().getColor(R.color.color_coupon_text));
        if (context.getResources().getString(R.string.textAmountFont).length() >= 1) {
            try {
                amountPaint.setTypeface(Typeface.createFromAsset(getContext().getAssets(), context.getResources().getString(R.string.textAmountFont)));
            } catch (Exception e) {
                if (!GalberiaApplication.getAppliation().isRelease()) {
                    e.printStackTrace();
                }
                amountPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
            }
        } else {
            amountPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        }

        bitmapPaint = new Paint();

        // Positions are integer percentages of the card, truncated. A 300x200 card gives titleX
        // and centerX 150, titleY 50 and descriptionY 80. Because the text is centre-aligned, each
        // x is the text's midpoint and each y its baseline.
        titleX = (50 * cardWidth) / 100;
        titleY = (25 * cardHeight) / 100;
        centerX = (50 * cardWidth) / 100;

        // The amount and valid-till heights come from integer resources read as percentages, so
        // cardHeight 200 with a value of 60 gives 120.
        amountY = ((cardHeight * (context.getResources().getInteger(R.integer.textAmountTop))) / 100);
        descriptionY = (40 * cardHeight) / 100;
        validTillY = ((cardHeight * (context.getResources().getInteger(R.integer.textValidTillTop))) / 100);
        // The bitmap is drawn at its own size from this top-left corner, 10% in and 25% down,
        // without scaling.
        imageX = (10 * cardWidth) / 100;
        imageY = (25 * cardHeight) / 100;
    }

    public void drawImage(Bitmap bitmap) {
        this.image = bitmap;
        // invalidate schedules onDraw again so the new bitmap appears.
        invalidate();
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawText(title, titleX, titleY, titlePaint);
        // The amount is drawn with titlePaint, so it shares the title's size and font.
        canvas.drawText(context.getString(R.string.currencySign) + amount, centerX, amountY, titlePaint);
        canvas.drawText(description, centerX, descriptionY, descriptionPaint);
        // The valid-till line is skipped when the value is null or contains the text "null".
        if ((validTill != null) && !validTill.contains("null")) {
            canvas.drawText(context.getString(R.string.str_valid_till) + validTill, centerX, validTillY, validTillPaint);
        }
        if (image != null) {
            canvas.drawBitmap(image, imageX, imageY, bitmapPaint);
        }
    }

}
