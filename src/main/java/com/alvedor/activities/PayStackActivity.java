/*
 * Only the gateway key and the way the result is returned are specific to Paystack. The form and
 * decline handling come from CardPaymentActivity.
 */
package com.alvedor.activities;

import android.content.Intent;

/** Card payment through Paystack: an issued token returns RESULT_OK with "token". */
public class PayStackActivity extends CardPaymentActivity {
    @Override
    protected String gatewayName() {
        return "paystack";
    }

    @Override
    protected void onTokenIssued(String token) {
        setResult(RESULT_OK, new Intent().putExtra("token", token));
        finish();
    }
}
