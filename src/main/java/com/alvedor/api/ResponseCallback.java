/*
 * Wraps Retrofit's Callback so each screen implements three narrower hooks. Any user-facing
 * message is shown before the hook runs, and the hook always runs, so a screen only has to undo
 * its own state, such as a progress dialog. A 2xx answer can still carry "success": false, which
 * onSuccess implementations check themselves.
 */
package com.alvedor.api;

import android.content.Context;
import android.widget.Toast;

import com.alvedor.util.AppUtils;
import com.alvedor.util.NoConnectionDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sorts a call's outcome: a 2xx response goes to onSuccess, any other response to onError and an
 * I/O failure to onFailure. With showError a short message is toasted on error or failure; with
 * showNoConnection a failure while offline shows the no-connection dialog.
 */
public abstract class ResponseCallback<T> implements Callback<T> {
    private final Context context;
    private final boolean showError;
    private final boolean showNoConnection;

    public ResponseCallback(Context context, boolean showError) {
        // The two-argument form shows the no-connection dialog by default.
        this(context, showError, true);
    }

    public ResponseCallback(Context context, boolean showError, boolean showNoConnection) {
        this.context = context;
        this.showError = showError;
        this.showNoConnection = showNoConnection;
    }

    /**
     * Overloads Retrofit's two-argument onFailure; the override below calls it after any message.
     */
    protected abstract void onFailure(Throwable t);

    protected abstract void onError(Response<T> response);

    protected abstract void onSuccess(Response<T> response);

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (response.isSuccessful()) {
            onSuccess(response);
            return;
        }
        if (showError) {
            Toast.makeText(context, "Something went wrong (" + response.code() + ")", Toast.LENGTH_SHORT).show();
        }
        onError(response);
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        // When offline, the dialog replaces the toast even if showError is set; a failure while a
        // network is up gets the toast instead.
        if (showNoConnection && !AppUtils.isNetworkAvailable(context)) {
            new NoConnectionDialog(context, true).show();
        } else if (showError) {
            Toast.makeText(context, "Could not reach the server", Toast.LENGTH_SHORT).show();
        }
        onFailure(t);
    }
}
