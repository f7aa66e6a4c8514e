/*
 * Shares the form and decline handling of CardPaymentActivity. A caller that waits for RESULT_OK
 * will not see this screen's token, because the screen finishes with its own code.
 */
package com.alvedor.activities;

import android.content.Intent;

/** Card payment through Stripe: an issued token returns result code 23111 with "token" and "token_type". */
public class StripePayActivity extends CardPaymentActivity {
    @Override
    protected String gatewayName() {
        return "stripe";
    }

    @Override
    protected void onTokenIssued(String token) {
        setResult(23111, new Intent().putExtra("token", token).putExtra("token_type", "card"));
        finish();
    }
}
