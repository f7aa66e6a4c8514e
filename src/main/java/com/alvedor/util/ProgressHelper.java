/*
 * Hides a view with a fade, and sets it GONE only once the alpha animation ends so the layout does
 * not jump mid-fade.
 */
package com.alvedor.util;

import android.view.View;

public class ProgressHelper {
    /** Fades the view out, then removes it from the layout. */
    public static void hide(final View view) {
        view.animate().alpha(0f).withEndAction(() -> view.setVisibility(View.GONE));
    }
}
