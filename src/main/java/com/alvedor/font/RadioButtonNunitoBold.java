/*
 * A RadioButton built in code whose typeface is Nunito Bold loaded from the app's assets.
 * createFromAsset throws when the font file is missing.
 */
package com.alvedor.font;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.RadioButton;

/** A RadioButton in the app's Nunito Bold font. */
public class RadioButtonNunitoBold extends RadioButton {
    public RadioButtonNunitoBold(Context context) {
        super(context);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Nunito-Bold.ttf"));
    }
}
