/*
 * Static helpers shared by the screens. Session state lives in preferences through
 * PreferenceHelper: the store, access token and selected address are read on every call, never
 * cached, so a newly saved value is seen at once. The rest covers server-answer checks, one shared
 * Gson for conversion, date and money formatting, distance from the store, connectivity checks and
 * a cart-changed broadcast limited to this package.
 */
package com.alvedor.util;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.widget.Toast;

import com.alvedor.model.Address;
import com.alvedor.model.Store;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class AppUtils {
    /**
     * One Gson instance is reused; Gson instances are thread-safe.
     */
    private static final Gson gson = new Gson();

    public static Store getStore(Context context) {
        // Callers such as the card form dereference the result at once, so a store must be saved
        // before those screens open.
        return PreferenceHelper.getFromPreferences(context, "store", Store.class);
    }

    public static String getAccessToken(Context context) {
        return PreferenceHelper.getFromPreferences(context, "access_token", String.class);
    }

    public static Address getSelectedAddress(Context context) {
        return PreferenceHelper.getFromPreferences(context, "selected_address", Address.class);
    }

    public static String getDeviceId(Context context) {
        // Sent with the cart and order calls as device_id.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** True when the server answered "success": true; otherwise its message is toasted. */
    public static boolean isResponseValid(Context context, JsonObject response) {
        // Each check guards the next: a null body, then a missing or JSON-null key, then the
        // boolean itself. For example, {"success":false,"message":"Out of stock"} toasts "Out of
        // stock" and returns false, and a null body toasts "Something went wrong".
        if (response != null && hasKey(response, "success") && response.get("success").getAsBoolean()) {
            return true;
        }
        String message = response != null && hasKey(response, "message") ? response.get("message").getAsString() : "Something went wrong";
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        return false;
    }

    public static <T> T fromJson(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }

    public static String toJsonString(Object object) {
        return gson.toJson(object);
    }

    public static boolean hasKey(JsonObject json, String key) {
        // A JSON null counts as absent, so {"message": null} falls back to the default text.
        return json.has(key) && !json.get(key).isJsonNull();
    }

    /** Rewrites a date from one SimpleDateFormat pattern to another; unparsable text comes back as it was. */
    public static String convertDateFormat(String date, String fromPattern, String toPattern) {
        try {
            // For example, "14:30:00" from "HH:mm:ss" to "hh:mm a" gives "02:30 PM" in an English
            // locale. Formatters are made per call because SimpleDateFormat is not thread-safe.
            // The default locale means month names and AM/PM follow the device language.
            return new SimpleDateFormat(toPattern, Locale.getDefault()).format(new SimpleDateFormat(fromPattern, Locale.getDefault()).parse(date));
        } catch (ParseException e) {
            return date;
        }
    }

    /** Two decimals; text that is not a number, such as "custom", comes back unchanged. */
    public static String formatAmount(String amount) {
        try {
            // For example, "12.5" becomes "12.50". Locale.US keeps the dot as the decimal
            // separator whatever the device language.
            return String.format(Locale.US, "%.2f", Double.parseDouble(amount));
        } catch (NumberFormatException e) {
            return amount;
        }
    }

    /** Kilometres from the saved store to the point. */
    public static Float calculateDistance(Context context, double latitude, double longitude) {
        Store store = getStore(context);
        float[] results = new float[1];
        // results[0] is in metres, so 2500 m comes back as 2.5. The saved store must exist, or
        // store is null here.
        Location.distanceBetween(store.getLatitude(), store.getLongitude(), latitude, longitude, results);
        return results[0] / 1000;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, which counts as offline.
        NetworkInfo network = manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /** Tells the app's other screens, such as the cart badge, that the cart changed. */
    public static void refreshCartState(Context context) {
        // setPackage limits delivery to this app's receivers, which must register the same
        // package-prefixed action string.
        context.sendBroadcast(new Intent(context.getPackageName() + ".CART_CHANGED").setPackage(context.getPackageName()));
    }
}
