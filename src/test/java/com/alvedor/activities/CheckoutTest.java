/*
 * Opens the checkout on the shared data and checks the first screen: the priced cart, taxes,
 * payment and tip options, and the two states that replace the cart. The item value of $13.00, the
 * $1.00 offer, the taxes and $4.00 delivery come to a payable total of $17.44.
 */
package com.alvedor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.worksapp.sjfc.R;

import org.junit.Test;

/** The checkout opens on the server's cart and the store's options. */
public class CheckoutTest extends ShopTest {
    @Test
    public void showsTheCartPricedByTheServer() {
        open();
        assertEquals(3, ((RecyclerView) checkout.findViewById(R.id.cart_item_list_rv)).getAdapter().getItemCount());
        assertEquals("$13.00", text(checkout, R.id.actual_order_value));
        assertEquals("-$1.00", text(checkout, R.id.txt_offer_discount));
        ViewGroup taxes = checkout.findViewById(R.id.taxLayout);
        assertEquals(2, taxes.getChildCount());
        // Each tax row is a pair of views, name first and amount second.
        assertEquals("VAT", ((TextView) ((ViewGroup) taxes.getChildAt(0)).getChildAt(0)).getText());
        assertEquals("$1.20", ((TextView) ((ViewGroup) taxes.getChildAt(0)).getChildAt(1)).getText());
        assertEquals("$4.00", text(checkout, R.id.txt_delivery_charge));
        assertEquals("$17.44", text(checkout, R.id.payable_amount));
        assertEquals("Use Reward Points (50)", text(checkout, R.id.check_reward));
        assertFalse(shown(checkout, R.id.layoutTip));
        assertEquals("Apply Coupon", text(checkout, R.id.txt_coupon_code));

        // The radio buttons sit in the second child of payment_options.
        ViewGroup options = (ViewGroup) ((ViewGroup) checkout.findViewById(R.id.payment_options)).getChildAt(1);
        assertEquals(3, options.getChildCount());
        assertEquals("Card (Stripe)", ((RadioButton) options.getChildAt(2)).getText());
        // The first option, cash, is selected by default and matches selectedGateway.
        assertTrue(((RadioButton) options.getChildAt(0)).isChecked());
        assertEquals("cod", checkout.selectedGateway);
        // The tip group holds two fixed amounts and a custom entry at the end.
        assertEquals(3, checkout.tipRadioGroup.getChildCount());
        assertEquals("$2.00", ((RadioButton) checkout.tipRadioGroup.getChildAt(0)).getText());
        assertEquals("Custom", ((RadioButton) checkout.tipRadioGroup.getChildAt(2)).getText());
    }

    @Test
    public void emptyCartShowsTheEmptyLayout() throws Exception {
        // Removing all three items on the server before opening leaves an empty cart.
        removeFromServer(1, 2, 3);
        open();
        assertTrue(shown(checkout, R.id.linearEmptycart));
        assertFalse(shown(checkout, R.id.cartLayout));
    }

    @Test
    public void addressBeyondTheServiceAreaIsNotServiceable() {
        // With address 1 the checkout shows the not-serviceable layout, and neither the cart nor
        // the empty-cart layout.
        selectAddress(1);
        open();
        assertTrue(shown(checkout, R.id.noLocationFoundLayout));
        assertFalse(shown(checkout, R.id.cartLayout));
        assertFalse(shown(checkout, R.id.linearEmptycart));
    }
}
