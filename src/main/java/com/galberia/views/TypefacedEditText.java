/*
 * Text input that sets its font from an asset file named by the typeface attribute of the
 * TypefacedTextView styleable in XML; without that attribute it keeps the default font.
 */
package com.galberia.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

import com.galberia.R;

/**
 * Widget that shows EditText with custom font in the app.
 */
public class TypefacedEditText extends EditText {

    public TypefacedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout editor preview skips asset loading and shows the default font.
        if (isInEditMode())
            return;

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TypefacedTextView);
        String fontPath = a.getString(R.styleable.TypefacedTextView_typeface);
        // Recycled right after reading, since only the path string is needed afterward.
        a.recycle();

        if(fontPath != null) {
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), fontPath);
            setTypeface(typeface);
        }

    }
}
