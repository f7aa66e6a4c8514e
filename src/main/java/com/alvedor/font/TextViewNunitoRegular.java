/*
 * A TextView built in code with Nunito Regular from the assets. The cart rows, the time sheet and
 * the order confirmation screen use it.
 */
package com.alvedor.font;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

/** A TextView in the app's Nunito Regular font. */
public class TextViewNunitoRegular extends TextView {
    public TextViewNunitoRegular(Context context) {
        super(context);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Nunito-Regular.ttf"));
    }
}
