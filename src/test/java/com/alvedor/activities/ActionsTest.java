/*
 * Drives the checkout's controls and checks the totals the server sends back after each change.
 * Every test calls open() from ShopTest first, which loads the cart and time slots, then clicks a
 * view and uses waitFor so the reply is handled before asserting. The starting total is $17.44:
 * $13.00 of items less a $1.00 offer, plus taxes and $4.00 delivery, and each test checks how one
 * action moves that number.
 */
package com.alvedor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.alvedor.model.Order;
import com.alvedor.util.NoConnectionDialog;
import com.alvedor.util.TipInputDialog;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.JsonObject;
import com.worksapp.sjfc.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** What the user does on the checkout, priced by the server. */
public class ActionsTest extends ShopTest {
    /**
     * Polls because repricing is a server round trip; the expected string must match the
     * checkout's money formatting exactly.
     */
    private void waitForTotal(String total) {
        waitFor(() -> text(checkout, R.id.payable_amount).equals(total));
    }

    @Test
    public void pickupDropsDeliveryAndTheAddressSection() {
        open();
        checkout.findViewById(R.id.img_pickup).performClick();
        // Pickup drops the $4.00 delivery charge: 17.44 - 4.00 = 13.44.
        waitForTotal("$13.44");
        assertFalse(shown(checkout, R.id.layoutDeliveryCharges));
        assertFalse(shown(checkout, R.id.linearAddressLayout));
        assertEquals("PICK UP", text(checkout, R.id.txt_delivery_now_label));
        // Switching back to delivery restores the charge and the address section.
        checkout.findViewById(R.id.img_delivery).performClick();
        waitForTotal("$17.44");
        assertTrue(shown(checkout, R.id.linearAddressLayout));
    }

    @Test
    public void tipsRepriceTheCart() {
        open();
        // Child 1 of the tip group is a $5.00 tip: 17.44 + 5.00 = 22.44.
        checkout.tipRadioGroup.getChildAt(1).performClick();
        waitForTotal("$22.44");
        assertEquals("$5.00", text(checkout, R.id.txt_dasher_tip));
        checkout.findViewById(R.id.txt_clear_tip).performClick();
        waitForTotal("$17.44");
        // With no tip the tip line is hidden rather than shown as zero.
        assertFalse(shown(checkout, R.id.layoutTip));

        // Child 2 is the custom option, which opens a TipInputDialog instead of repricing.
        checkout.tipRadioGroup.getChildAt(2).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof TipInputDialog);
        // Clicking add with the field still empty must show the toast and leave the dialog open.
        child(dialog.getWindow().getDecorView(), 1).performClick();
        assertEquals("Please enter the tip amount", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        ((EditText) child(dialog.getWindow().getDecorView(), 0)).setText("3");
        child(dialog.getWindow().getDecorView(), 1).performClick();
        // A custom tip of 3 gives 17.44 + 3.00 = 20.44, and the dialog is closed by then.
        waitForTotal("$20.44");
        assertFalse(dialog.isShowing());
    }

    @Test
    public void rewardPointsLowerTheTotal() {
        open();
        // Using the reward points takes $5.00 off: 17.44 - 5.00 = 12.44; unchecking brings back
        // 17.44 and hides the usage row.
        checkout.findViewById(R.id.check_reward).performClick();
        waitForTotal("$12.44");
        assertEquals("5.00", text(checkout, R.id.txt_reward_usage));
        checkout.findViewById(R.id.check_reward).performClick();
        waitForTotal("$17.44");
        assertFalse(shown(checkout, R.id.rewardUsageLayout));
    }

    /**
     * Returns one child view of a cart row; in these tests child 1 lowers the quantity, 2 shows
     * it, 3 raises it and 5 removes the item.
     */
    private View rowButton(int row, int button) {
        RecyclerView items = checkout.findViewById(R.id.cart_item_list_rv);
        return ((ViewGroup) items.getChildAt(row)).getChildAt(button);
    }

    @Test
    public void cartRowsChangeQuantitiesAndRemoveItems() {
        open();
        // Raising row 0 from 2 to 3 adds one $2.50 unit, taking the item value from $13.00 to
        // $15.50.
        rowButton(0, 3).performClick();
        waitFor(() -> text(checkout, R.id.actual_order_value).equals("$15.50"));
        assertEquals("3", ((TextView) rowButton(0, 2)).getText());
        // Lowering row 1 removes that item, so the rows below move up and Milk becomes row 1.
        rowButton(1, 1).performClick();
        waitFor(() -> checkout.cart.getItems().size() == 2);
        assertEquals("Milk", ((TextView) rowButton(1, 0)).getText());
        rowButton(1, 5).performClick();
        waitFor(() -> checkout.cart.getItems().size() == 1);
        // Row 0 goes back from 3 to 2 before the last item is removed and the empty-cart layout
        // appears.
        rowButton(0, 1).performClick();
        waitFor(() -> checkout.cart.getItems().get(0).getQuantity() == 2);
        rowButton(0, 5).performClick();
        waitFor(() -> shown(checkout, R.id.linearEmptycart));
    }

    @Test
    public void placeOrderChecksComeInOrder() {
        open();
        // Each step satisfies one check so the next toast shows the order placeOrder checks them
        // in: payment method, then address, then delivery time.
        checkout.selectedGateway = null;
        checkout.placeOrder();
        assertEquals("Please select payment method", ShadowToast.getTextOfLatestToast());
        checkout.selectedGateway = "cod";
        checkout.placeOrder();
        assertEquals("Please select address", ShadowToast.getTextOfLatestToast());
        // Pickup needs no address, which moves past the address check to the time check.
        checkout.setOrderType("pickup");
        checkout.deliveryEndTime = null;
        checkout.placeOrder();
        assertEquals("Please select delivery date time", ShadowToast.getTextOfLatestToast());
        // None of the refused attempts reaches the server.
        assertTrue(shop.orders().isEmpty());
    }

    @Test
    public void offlineShowsNoConnectionAndSendsNothing() {
        // An address is chosen so the only thing stopping the order is the missing network.
        selectAddress(0);
        open();
        ConnectivityManager connectivity = (ConnectivityManager) checkout.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the checkout treat the device as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        checkout.findViewById(R.id.continue_txt).performClick();
        Dialog placeOrderDialog = ShadowDialog.getLatestDialog();
        assertTrue(placeOrderDialog instanceof NoConnectionDialog);
        assertTrue(shop.orders().isEmpty());
        // A request that fails while offline shows the dialog too.
        shop.stop();
        // With the server stopped this pickup request fails; the wait compares against the first
        // dialog so it passes only on a new one.
        checkout.findViewById(R.id.img_pickup).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != placeOrderDialog && ShadowDialog.getLatestDialog() instanceof NoConnectionDialog);
    }

    @Test
    public void cashOnDeliveryPlacesTheOrder() {
        selectAddress(0);
        open();
        ((EditText) checkout.findViewById(R.id.txt_remarks)).setText("Ring twice");
        // Cash is selected by default, so continue sends the order at once and the checkout
        // finishes.
        checkout.findViewById(R.id.continue_txt).performClick();
        waitFor(checkout::isFinishing);
        JsonObject sent = shop.orders().get(0);
        assertEquals("cod", sent.get("payment_gateway").getAsString());
        assertEquals("Ring twice", sent.get("remarks").getAsString());
        assertEquals("11", sent.get("address_id").getAsString());
        assertEquals("2026-12-18", sent.get("delivery_date").getAsString());
        // The saved cart is removed once the order is placed.
        assertNull(checkout.getSharedPreferences("app", Context.MODE_PRIVATE).getString("cart", null));

        // The confirmation screen gets the server's order as a serializable extra and shows its
        // number and total.
        ConfirmedOrderActivity confirmed = startedActivity(ConfirmedOrderActivity.class);
        assertEquals(1001, ((Order) confirmed.getIntent().getSerializableExtra("order")).getId());
        String shownText = ((TextView) ((ViewGroup) confirmed.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
        assertTrue(shownText, shownText.startsWith("Order #1001 placed") && shownText.endsWith("total: $17.44"));
    }

    @Test
    public void aTotalOfZeroIsSentAsCashWhateverWasChosen() throws Exception {
        // Removing items 1 and 2 leaves a cart that pickup and the $5.00 reward bring to zero.
        removeFromServer(1, 2);
        open();
        checkout.findViewById(R.id.img_pickup).performClick();
        waitFor(() -> !shown(checkout, R.id.layoutDeliveryCharges));
        checkout.findViewById(R.id.check_reward).performClick();
        waitForTotal("$0.0");
        ((RadioButton) ((ViewGroup) ((ViewGroup) checkout.findViewById(R.id.payment_options)).getChildAt(1)).getChildAt(2)).setChecked(true);
        // The third payment option is checked above, yet a zero total must still be sent with the
        // cash gateway.
        checkout.findViewById(R.id.continue_txt).performClick();
        waitFor(() -> !shop.orders().isEmpty());
        assertEquals("cod", shop.orders().get(0).get("payment_gateway").getAsString());
    }

    @Test
    public void anEmptyCartIsRefusedByTheServer() throws Exception {
        // With every item removed on the server, placeOrder still sends the request, and the
        // refusal comes back as a toast without finishing the checkout.
        removeFromServer(1, 2, 3);
        selectAddress(0);
        open();
        checkout.placeOrder();
        waitFor(() -> "Your cart is empty".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(checkout.isFinishing());
    }

    @Test
    public void navigation() {
        open();
        NestedScrollView scroll = checkout.findViewById(R.id.nestedScroll);
        // This row scrolls the page, so any positive scroll offset passes.
        checkout.findViewById(R.id.layoutGetOrderDetail).performClick();
        waitFor(() -> scroll.getScrollY() > 0);

        checkout.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        waitFor(() -> checkout.bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED);
        // Clicking the layout of the expanded sheet collapses it.
        checkout.bottomSheetLayout.performClick();
        waitFor(() -> checkout.bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED);

        checkout.findViewById(R.id.txt_go_back).performClick();
        assertTrue(checkout.isFinishing());
        // The first back button finished the activity, so a fresh checkout is opened to test the
        // second one.
        open();
        checkout.findViewById(R.id.txt_location_go_back).performClick();
        assertTrue(checkout.isFinishing());
    }
}
