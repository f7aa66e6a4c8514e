/*
 * A RadioButton built in code that loads Nunito Regular from the assets. Each new instance loads
 * the font file again.
 */
package com.alvedor.font;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.RadioButton;

/** A RadioButton in the app's Nunito Regular font. */
public class RadioButtonRegularNunito extends RadioButton {
    public RadioButtonRegularNunito(Context context) {
        super(context);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Nunito-Regular.ttf"));
    }
}
