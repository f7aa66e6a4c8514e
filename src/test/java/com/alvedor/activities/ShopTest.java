package com.alvedor.activities;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import com.alvedor.util.PreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import shop.ShopServer;

/** Runs each test on a fresh shop API stand-in, with the session saved as the login screens save it. */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTest {
    protected ShopServer shop;

    @Before
    public void startShop() throws Exception {
        shop = new ShopServer("stubs/shop.json");
    }

    @After
    public void stopShop() {
        shop.stop();
    }

    /** Saves the session, opens the checkout and waits for its cart. */
    static OrderPaymentActivity openCheckout(ShopServer shop) {
        System.setProperty("api.base_url", shop.url());
        Context context = RuntimeEnvironment.getApplication();
        PreferenceHelper.saveToPreferences(context, "access_token", shop.data().get("access_token").getAsString());
        PreferenceHelper.saveToPreferences(context, "store", shop.data().get("store"));
        OrderPaymentActivity checkout = Robolectric.buildActivity(OrderPaymentActivity.class).setup().get();
        waitFor(() -> checkout.cart != null && checkout.timeslots != null);
        return checkout;
    }

    OrderPaymentActivity openCheckout() {
        return openCheckout(shop);
    }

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
}
