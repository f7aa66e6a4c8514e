/*
 * Runs the checkout against a ShopServer loaded from the file named by the shop.data property,
 * defaulting to stubs/shop.json, and prints the visible text of its screen. It reuses
 * ShopTest.openCheckout, so the screen is printed only after the cart and slots have loaded.
 */
package com.alvedor.activities;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import shop.ShopServer;

/**
 * The start (see README): runs the checkout in Robolectric on the shop API stand-in loaded from
 * stubs/shop.json (or -Dshop.data=FILE) and prints what the screen shows. An example, not a test.
 */
@RunWith(RobolectricTestRunner.class)
public class StartCheckout {
    @Test
    public void start() throws Exception {
        ShopServer shop = new ShopServer(System.getProperty("shop.data", "stubs/shop.json"));
        try {
            OrderPaymentActivity checkout = ShopTest.openCheckout(shop).get();
            System.out.println("Shop API stand-in at " + shop.url() + "; the checkout shows:");
            print(checkout.getWindow().getDecorView());
        } finally {
            // The server is stopped even when opening the checkout fails.
            shop.stop();
        }
    }

    private static void print(View view) {
        // Returning on a hidden view also skips its whole subtree.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Checkboxes and radio buttons get (x) or ( ) to show their checked state.
            String mark = view instanceof CompoundButton ? (((CompoundButton) view).isChecked() ? "(x) " : "( ) ") : "";
            System.out.println("  " + mark + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
