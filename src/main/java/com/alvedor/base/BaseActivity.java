/*
 * Gives every screen one progress dialog slot. Showing replaces any dialog still open, and hiding
 * does nothing when none is showing, so extra hide calls from callbacks have no effect. The dialog
 * is indeterminate and cannot be cancelled by the user, so every request path must hide it.
 */
package com.alvedor.base;

import android.app.ProgressDialog;
import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

/** The app's screens: a shared progress dialog for requests that block the screen. */
public class BaseActivity extends AppCompatActivity {
    private ProgressDialog progressDialog;

    public void showProgressDialog(Context context, String message) {
        // Dismisses an earlier dialog first, so it is not left on screen with no reference to
        // close it.
        hideProgressDialog();
        progressDialog = ProgressDialog.show(context, null, message, true, false);
    }

    public void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    public void showProgress(boolean show) {
        if (show) {
            showProgressDialog(this, "Please wait...");
        } else {
            hideProgressDialog();
        }
    }
}
