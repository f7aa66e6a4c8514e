/*
 * Binds the checkout's cart items to rows built entirely in code, each a horizontal line of Nunito
 * text views. Tapping -, + or Remove does not change the list here. Instead it calls
 * OrderPaymentActivity with the item and a change of -1 or +1, or asks it to remove the item. The
 * server request and any refresh are left to that activity. The adapter keeps the list it was
 * given, so the activity must notify the adapter after changing that list.
 */
package com.alvedor.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvedor.activities.OrderPaymentActivity;
import com.alvedor.font.TextViewNunitoRegular;
import com.alvedor.model.CartItem;
import com.alvedor.util.AppUtils;

import java.util.List;

/** The checkout's cart rows: name, -, quantity, +, price and remove. */
public class CartItemAdapter extends RecyclerView.Adapter<CartItemAdapter.ItemHolder> {
    /**
     * Used for the store currency and as the context for rows built in onCreateViewHolder.
     */
    private final Context context;
    /**
     * Receives the quantity and remove taps from every row.
     */
    private final OrderPaymentActivity activity;
    /**
     * May be null, in which case getItemCount reports no rows.
     */
    private final List<CartItem> items;

    public CartItemAdapter(Context context, OrderPaymentActivity activity, List<CartItem> items) {
        this.context = context;
        this.activity = activity;
        this.items = items;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Starts as an empty LinearLayout; ItemHolder fills it with the six text views.
        return new ItemHolder(new LinearLayout(context));
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        final CartItem item = items.get(position);
        holder.nameText.setText(item.getName());
        holder.quantityText.setText(String.valueOf(item.getQuantity()));
        // The price is shown as the server sent it, without formatting: "$" and "4.50" give
        // "$4.50".
        holder.priceText.setText(AppUtils.getStore(context).getCurrency() + item.getPrice());
        // Listeners are set again on every bind, so a recycled row always acts on the item it now
        // shows.
        holder.minusText.setOnClickListener(view -> activity.updateCartItemQuantity(item, -1));
        holder.plusText.setOnClickListener(view -> activity.updateCartItemQuantity(item, 1));
        holder.removeText.setOnClickListener(view -> activity.removeCartItem(item));
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Keeps the row's six text views so binding does not search the view tree.
     */
    static class ItemHolder extends RecyclerView.ViewHolder {
        final TextView nameText, minusText, quantityText, plusText, priceText, removeText;

        ItemHolder(LinearLayout row) {
            super(row);
            // A RecyclerView child needs RecyclerView.LayoutParams; matching the parent's width
            // gives the weighted name room to grow.
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Only the name has weight 1, so it takes whatever width the wrap-content views leave.
            nameText = addText(row, null, 1);
            minusText = addText(row, "-", 0);
            quantityText = addText(row, null, 0);
            plusText = addText(row, "+", 0);
            priceText = addText(row, null, 0);
            removeText = addText(row, "Remove", 0);
        }

        private static TextView addText(LinearLayout row, String text, float weight) {
            TextView textView = new TextViewNunitoRegular(row.getContext());
            textView.setText(text);
            textView.setPadding(16, 16, 16, 16);
            // A weighted view gets zero width so LinearLayout sizes it from the weight alone; the
            // others wrap their text.
            row.addView(textView, new LinearLayout.LayoutParams(weight > 0 ? 0 : ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, weight));
            return textView;
        }
    }
}
