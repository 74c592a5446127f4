package com.raltavio.backupandrestore.contact.customViews;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * A TextView whose font can be set by file name from the app's assets/fonts folder.
 */
public class CustomTextView extends AppCompatTextView {

    public CustomTextView(Context context) {
        super(context);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Loads assets/fonts/&lt;name&gt;, the same place LetterTileProvider reads its font from.
     */
    public void setFont(String name) {
        setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/" + name));
    }
}
