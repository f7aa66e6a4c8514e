/*
 * Reads the Order passed as the "order" extra and shows its number, then one line per order total.
 * Each total is prefixed with the store's currency. Everything goes into a single padded Nunito
 * text view, for example "Order #42 placed" followed by "Subtotal: $10.00".
 */
package com.alvedor.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.alvedor.base.BaseActivity;
import com.alvedor.font.TextViewNunitoRegular;
import com.alvedor.model.Order;
import com.alvedor.util.AppUtils;

/** Shows the placed order's number and totals. */
public class ConfirmedOrderActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The caller must put an Order under "order"; the next lines dereference it directly.
        Order order = (Order) getIntent().getSerializableExtra("order");
        StringBuilder text = new StringBuilder("Order #" + order.getId() + " placed");
        for (Order.OrderTotal total : order.getOrder_totals()) {
            text.append('\n').append(total.getName()).append(": ").append(AppUtils.getStore(this).getCurrency()).append(total.getAmount());
        }
        TextView orderText = new TextViewNunitoRegular(this);
        orderText.setPadding(32, 32, 32, 32);
        orderText.setText(text);
        setContentView(orderText);
    }
}
