/*
 * Pays for the checkout with each card option and checks what the server receives. payByCard
 * selects the option, follows the checkout into the card screen, walks it through an empty number,
 * a decline and an approval, then hands the card screen's result back to the checkout by hand.
 * CardGateway's approval is static, so it is reset after every test.
 */
package com.alvedor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.worksapp.sjfc.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import card.CardGateway;

/** Card payments through the gateway stand-in, declined unless the test approves. */
public class CardPaymentTest extends ShopTest {
    @After
    public void declineAgain() {
        // Without this reset an approval would carry into the next test.
        CardGateway.approve(false);
    }

    /** Pays with the option at that index; returns the order the server received. */
    private JsonObject payByCard(int option, Class<? extends CardPaymentActivity> screen, int resultCode) {
        selectAddress(0);
        open();
        ((RadioButton) ((ViewGroup) ((ViewGroup) checkout.findViewById(R.id.payment_options)).getChildAt(1)).getChildAt(option)).setChecked(true);
        checkout.findViewById(R.id.continue_txt).performClick();
        // Peeking leaves the intent queued so startedActivity can still take it; the copy is kept
        // to deliver the result later.
        Intent opened = shadowOf(checkout).peekNextStartedActivityForResult().intent;
        CardPaymentActivity payment = startedActivity(screen);
        // The card screen receives the $17.44 total as a double extra.
        assertEquals(17.44, payment.getIntent().getDoubleExtra("amount", 0), 0.001);
        assertEquals("Pay $17.44", ((TextView) child(payment.getWindow().getDecorView(), 0)).getText());

        // Child 4 is the pay button and child 1 the card number field.
        child(payment.getWindow().getDecorView(), 4).performClick();
        assertEquals("Please enter the card number", ShadowToast.getTextOfLatestToast());
        ((EditText) child(payment.getWindow().getDecorView(), 1)).setText("4242424242424242");
        child(payment.getWindow().getDecorView(), 4).performClick();
        // A number alone is not enough while the gateway declines, and the screen stays open.
        assertEquals("Your card was declined", ShadowToast.getTextOfLatestToast());
        assertFalse(payment.isFinishing());

        CardGateway.approve(true);
        child(payment.getWindow().getDecorView(), 4).performClick();
        assertTrue(payment.isFinishing());
        assertEquals(resultCode, shadowOf(payment).getResultCode());
        // The result is not routed between activities here, so it is passed to the checkout by
        // hand, which then places the order.
        shadowOf(checkout).receiveResult(opened, resultCode, shadowOf(payment).getResultIntent());
        waitFor(() -> !shop.orders().isEmpty());
        JsonObject order = shop.orders().get(0);
        // The token the card screen returned is the one sent with the order.
        assertEquals(shadowOf(payment).getResultIntent().getStringExtra("token"), order.get("payment_token").getAsString());
        return order;
    }

    @Test
    public void paystackPaysWithItsToken() {
        assertEquals("paystack", payByCard(1, PayStackActivity.class, android.app.Activity.RESULT_OK).get("payment_gateway").getAsString());
    }

    @Test
    public void stripePaysWithItsTokenAndType() {
        // This screen finishes with its own result code rather than RESULT_OK, and the order also
        // carries a token type.
        JsonObject order = payByCard(2, StripePayActivity.class, 23111);
        assertEquals("stripe", order.get("payment_gateway").getAsString());
        assertEquals("card", order.get("token_type").getAsString());
    }
}
