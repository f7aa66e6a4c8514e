/*
 * Shows a code field and an APPLY button. Each press sends the trimmed code, the store id and the
 * device id to the coupon endpoint with the saved access token. A progress dialog blocks the
 * screen while the call runs, and every outcome hides it. The screen finishes only when the server
 * answers with "success" true; otherwise the server's message is toasted and the user can try
 * another code. No activity result is set, so the returning screen learns of the discount only by
 * reading the cart again.
 */
package com.alvedor.activities;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.alvedor.api.ApiClient;
import com.alvedor.api.ApiService;
import com.alvedor.api.ResponseCallback;
import com.alvedor.base.BaseActivity;
import com.alvedor.util.AppUtils;
import com.google.gson.JsonObject;

import retrofit2.Response;

/** Applies a coupon code to the cart on the server and returns to the checkout when it is accepted. */
public class CouponActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(32, 32, 32, 32);
        EditText codeInput = new EditText(this);
        codeInput.setHint("Coupon code");
        Button applyButton = new Button(this);
        applyButton.setText("APPLY");
        // An empty code is sent as it is, and the server's answer decides.
        applyButton.setOnClickListener(view -> applyCoupon(codeInput.getText().toString().trim()));
        layout.addView(codeInput);
        layout.addView(applyButton);
        setContentView(layout);
    }

    private void applyCoupon(String code) {
        showProgressDialog(this, "Please wait...");
        // The device id goes along with the token, as it does in the cart calls.
        ApiClient.create(ApiService.class).applyCoupon("Bearer " + AppUtils.getAccessToken(this), AppUtils.getStore(this).getId(), code, AppUtils.getDeviceId(this))
                .enqueue(new ResponseCallback<JsonObject>(this, true) {
                    @Override
                    protected void onFailure(Throwable t) {
                        hideProgressDialog();
                    }

                    @Override
                    protected void onError(Response<JsonObject> response) {
                        hideProgressDialog();
                    }

                    @Override
                    protected void onSuccess(Response<JsonObject> response) {
                        hideProgressDialog();
                        if (AppUtils.isResponseValid(CouponActivity.this, response.body())) {
                            finish();
                        }
                    }
                });
    }
}
