/*
 * Gives every checkout test a fresh ShopServer loaded from the same data file, plus the shared
 * helpers to open the checkout and inspect it. The server's URL is passed through a system
 * property before any API client is made, and the login state is written into the same preferences
 * the app reads, so the checkout starts as a signed-in session. Replies come back asynchronously,
 * so checks go through waitFor, which also runs the main looper.
 */
package com.alvedor.activities;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvedor.api.ApiClient;
import com.alvedor.api.ApiService;
import com.alvedor.util.PreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import shop.ShopServer;

/** Runs each test on a fresh shop API stand-in, with the session saved as the login screens save it. */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTest {
    /**
     * A new server per test, so changes to its data or cart never leak between tests.
     */
    ShopServer shop;
    ActivityController<OrderPaymentActivity> controller;
    OrderPaymentActivity checkout;

    @Before
    public void startShop() throws Exception {
        shop = new ShopServer("stubs/shop.json");
        System.setProperty("api.base_url", shop.url());
    }

    @After
    public void stopShop() {
        shop.stop();
    }

    /** Saves the session, opens the checkout and waits for its cart and time slots. */
    static ActivityController<OrderPaymentActivity> openCheckout(ShopServer shop) {
        // Set again here because StartCheckout calls this without startShop.
        System.setProperty("api.base_url", shop.url());
        Context context = RuntimeEnvironment.getApplication();
        // The token and store are saved as JSON through PreferenceHelper, the same way the app
        // stores them.
        PreferenceHelper.saveToPreferences(context, "access_token", shop.data().get("access_token").getAsString());
        PreferenceHelper.saveToPreferences(context, "store", shop.data().get("store"));
        ActivityController<OrderPaymentActivity> controller = Robolectric.buildActivity(OrderPaymentActivity.class).setup();
        // Both stay null until their requests finish, so tests never click on an unloaded screen.
        waitFor(() -> controller.get().cart != null && controller.get().timeslots != null);
        return controller;
    }

    void open() {
        controller = openCheckout(shop);
        checkout = controller.get();
    }

    void selectAddress(int index) {
        // The address is copied from the server data and read by the checkout when it opens, so
        // call this before open().
        PreferenceHelper.saveToPreferences(RuntimeEnvironment.getApplication(), "selected_address", shop.data().getAsJsonArray("addresses").get(index));
    }

    void removeFromServer(int... itemIds) throws Exception {
        for (int itemId : itemIds) {
            // Removes items straight through the API with the session's bearer token, so the
            // checkout sees the smaller cart when it next loads it.
            ApiClient.create(ApiService.class).removeCartItem("Bearer " + shop.data().get("access_token").getAsString(), itemId, 7, "delivery", null, null).execute();
        }
    }

    /**
     * Allows up to 500 rounds with a 10 ms sleep, about five seconds plus idling time, before
     * failing; each round first runs the main looper's queued work so callbacks can update the
     * views.
     */
    static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).isShown();
    }

    /** The n-th view of a screen or dialog built in code (its content's first child). */
    static <T extends View> T child(View content, int index) {
        // The cast is unchecked: the caller picks the view type, and a wrong choice fails with
        // ClassCastException where the result is assigned.
        return (T) ((ViewGroup) ((ViewGroup) content.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(index);
    }

    /** Starts the activity that the checkout opened last, with the checkout's intent. */
    <T extends Activity> T startedActivity(Class<T> type) {
        // Takes the intent off the started-activity queue, so each call consumes one.
        Intent intent = shadowOf(checkout).getNextStartedActivity();
        if (!intent.getComponent().getClassName().equals(type.getName())) {
            fail("opened " + intent.getComponent());
        }
        // Building with the same intent passes the checkout's extras to the new screen.
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
