/*
 * Builds a card form in code for subclasses that each name a gateway, and shows the "amount" extra
 * in the store's currency. Pressing PAY first checks that a card number was typed. It then asks
 * CardGateway for a token under gatewayName() and toasts a decline when the answer is null. A
 * non-null token goes to onTokenIssued, which decides the result sent back.
 */
package com.alvedor.activities;

import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alvedor.base.BaseActivity;
import com.alvedor.util.AppUtils;

import card.CardGateway;

/**
 * The card form that the Paystack and Stripe screens share: it shows the "amount" extra, asks the
 * gateway for a token for the card and hands an issued token to the screen.
 */
public abstract class CardPaymentActivity extends BaseActivity {
    /**
     * The key passed to CardGateway.createToken, such as "paystack".
     */
    protected abstract String gatewayName();

    /**
     * Called only with a non-null token; subclasses set the activity result and finish.
     */
    protected abstract void onTokenIssued(String token);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(32, 32, 32, 32);
        TextView amountText = new TextView(this);
        // A missing extra reads as 0; for example, 12.5 with currency "$" shows "Pay $12.50".
        amountText.setText("Pay " + AppUtils.getStore(this).getCurrency() + AppUtils.formatAmount(String.valueOf(getIntent().getDoubleExtra("amount", 0))));
        layout.addView(amountText);
        EditText numberInput = addInput(layout, "Card number");
        addInput(layout, "MM/YY");
        addInput(layout, "CVC");
        Button payButton = new Button(this);
        payButton.setText("PAY");
        payButton.setOnClickListener(view -> {
            String cardNumber = numberInput.getText().toString().trim();
            if (cardNumber.isEmpty()) {
                Toast.makeText(this, "Please enter the card number", Toast.LENGTH_SHORT).show();
                return;
            }
            // A null token is treated as a declined card, so the form stays open for another try.
            String token = CardGateway.createToken(gatewayName(), cardNumber);
            if (token == null) {
                Toast.makeText(this, "Your card was declined", Toast.LENGTH_LONG).show();
            } else {
                onTokenIssued(token);
            }
        });
        layout.addView(payButton);
        setContentView(layout);
    }

    /**
     * Appends a hinted numeric field to the layout in order and returns it so the caller can read
     * it later.
     */
    private EditText addInput(LinearLayout layout, String hint) {
        EditText input = new EditText(this);
        input.setHint(hint);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        layout.addView(input);
        return input;
    }
}
