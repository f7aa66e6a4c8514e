/*
 * Builds an alert with a fixed offline title and message whose OK button dismisses it; the caller
 * only chooses whether it can also be cancelled.
 */
package com.alvedor.util;

import android.app.AlertDialog;
import android.content.Context;

/** Tells the user that the device is offline. */
public class NoConnectionDialog extends AlertDialog {
    public NoConnectionDialog(Context context, boolean cancelable) {
        super(context);
        setTitle("No internet connection");
        setMessage("Please check your connection and try again.");
        setCancelable(cancelable);
        setButton(BUTTON_POSITIVE, "OK", (dialog, which) -> dismiss());
    }
}
