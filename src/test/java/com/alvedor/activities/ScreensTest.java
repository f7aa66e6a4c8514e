/*
 * Follows the checkout into the screens it opens and back. Each test clicks a row on the checkout,
 * takes the started activity with startedActivity, acts on it, then returns the result either by
 * resuming the checkout, for screens that save their choice, or by passing the result intent to it
 * directly. The last tests use the in-page bottom sheet instead of a screen and check that nothing
 * opens before the time slots have loaded.
 */
package com.alvedor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvedor.adapter.TimeslotAdapter;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.worksapp.sjfc.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The address, time-slot and coupon screens that the checkout opens. */
public class ScreensTest extends ShopTest {
    @Test
    public void chosenAddressIsShownAndSent() {
        open();
        checkout.findViewById(R.id.addAddressLayout).performClick();
        AddressListActivity addresses = startedActivity(AddressListActivity.class);
        // The list is the content's only view, and its adapter is set once the addresses arrive
        // from the server.
        ListView list = (ListView) ((android.view.ViewGroup) addresses.findViewById(android.R.id.content)).getChildAt(0);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        // Picking a row closes the address screen.
        shadowOf(list).performItemClick(0);
        assertTrue(addresses.isFinishing());
        // Pausing and resuming lets the checkout pick up the saved choice, which swaps the
        // add-address row for the address block.
        controller.pause().resume();
        assertEquals("1 Main St, Town, 100", text(checkout, R.id.txt_address));
        assertEquals("Ann Lee 5550101", text(checkout, R.id.txt_name));
        assertTrue(shown(checkout, R.id.addressLayout));
        assertFalse(shown(checkout, R.id.addAddressLayout));
    }

    @Test
    public void timeslotScreenListsOpenSlotsAndReturnsTheChoice() {
        open();
        // The first open slot is already shown when the checkout opens.
        assertEquals("18-Dec-2026 06:30 PM To 07:30 PM", text(checkout, R.id.txt_delivery_time));
        checkout.findViewById(R.id.timeslotLinerLayout).performClick();
        TimeslotActivity slots = startedActivity(TimeslotActivity.class);
        ListView list = (ListView) ((android.view.ViewGroup) slots.findViewById(android.R.id.content)).getChildAt(0);
        // The closed day (17th) and the closed 09:00 slot are left out.
        assertEquals(3, list.getAdapter().getCount());
        // The first row is checked, matching the slot the checkout already shows.
        assertEquals(0, list.getCheckedItemPosition());
        shadowOf(list).performItemClick(2);
        // The slot screen finishes with its own result code and the chosen slot in the result
        // intent.
        assertEquals(2001, shadowOf(slots).getResultCode());
        Intent result = shadowOf(slots).getResultIntent();
        // The result is delivered by hand; the checkout then shows the slot and keeps its start
        // time in deliveryStartTime.
        shadowOf(checkout).receiveResult(new Intent(checkout, TimeslotActivity.class), 2001, result);
        assertEquals("19-Dec-2026 10:00 AM To 11:00 AM", text(checkout, R.id.txt_delivery_time));
        assertEquals("10:00:00", checkout.deliveryStartTime);
    }

    /**
     * Creates and binds a fresh row for the position, so the click goes through the adapter's
     * listener for that item without waiting for layout.
     */
    private View sheetRow(int position) {
        RecyclerView sheet = checkout.findViewById(R.id.dateTimeRecyclerView);
        RecyclerView.ViewHolder row = sheet.getAdapter().createViewHolder(sheet, 0);
        sheet.getAdapter().bindViewHolder(row, position);
        return row.itemView;
    }

    @Test
    public void advancedDeliveryPicksDateAndTimeInTheSheet() {
        // Turning off show_timeslot before opening makes the checkout offer the date and time
        // fields with the sheet instead of the slot row.
        shop.data().getAsJsonObject("store").getAsJsonObject("config").addProperty("show_timeslot", false);
        selectAddress(0);
        open();
        assertTrue(((android.widget.CheckBox) checkout.findViewById(R.id.checkbox_delivery_now)).isChecked());
        // Choosing advanced delivery reveals the date and time fields.
        checkout.findViewById(R.id.checkbox_advanced_delivery_time).performClick();
        assertTrue(shown(checkout, R.id.advancedDeliveryDateTimeLayout));
        // The date field fills the sheet with two dates and expands it.
        checkout.findViewById(R.id.txt_advanced_delivery_date).performClick();
        RecyclerView sheet = checkout.findViewById(R.id.dateTimeRecyclerView);
        assertTrue(sheet.getAdapter() instanceof TimeslotAdapter);
        assertEquals(2, sheet.getAdapter().getItemCount());
        waitFor(() -> checkout.bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED);
        // Picking a date also sets its first time, then the sheet collapses.
        sheetRow(0).performClick();
        assertEquals("18-Dec-2026", text(checkout, R.id.txt_advanced_delivery_date));
        assertEquals("06:30 PM", text(checkout, R.id.txt_advanced_delivery_time));
        waitFor(() -> checkout.bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED);

        // The time field reuses the sheet for the chosen date's two times, and row 1 picks the
        // later one.
        checkout.findViewById(R.id.txt_advanced_delivery_time).performClick();
        assertEquals(2, sheet.getAdapter().getItemCount());
        sheetRow(1).performClick();
        assertEquals("08:00 PM", text(checkout, R.id.txt_advanced_delivery_time));
        checkout.findViewById(R.id.continue_txt).performClick();
        waitFor(() -> !shop.orders().isEmpty());
        assertEquals("2026-12-18", shop.orders().get(0).get("delivery_date").getAsString());
        assertEquals("20:00:00", shop.orders().get(0).get("delivery_start_time").getAsString());
        // The order sent carries the chosen date, the start time in 24-hour form and delivery_mode
        // 0.
        assertEquals("0", shop.orders().get(0).get("delivery_mode").getAsString());
    }

    @Test
    public void advancedFieldsAndTimeslotRowWaitForTheTimeSlots() {
        open();
        checkout.timeslots = null; // as while they load, or after loading them failed
        // None of these three controls may act without slots: no adapter is set and no screen is
        // started.
        checkout.findViewById(R.id.txt_advanced_delivery_date).performClick();
        checkout.findViewById(R.id.txt_advanced_delivery_time).performClick();
        checkout.findViewById(R.id.timeslotLinerLayout).performClick();
        assertNull(((RecyclerView) checkout.findViewById(R.id.dateTimeRecyclerView)).getAdapter());
        assertNull(shadowOf(checkout).getNextStartedActivity());
    }

    @Test
    public void couponIsAppliedOnTheServerAndDiscarded() {
        open();
        checkout.findViewById(R.id.couponLinerLayout).performClick();
        CouponActivity coupons = startedActivity(CouponActivity.class);
        EditText code = child(coupons.getWindow().getDecorView(), 0);
        // An unknown code is refused by the server and the coupon screen stays open.
        code.setText("NOPE");
        child(coupons.getWindow().getDecorView(), 1).performClick();
        waitFor(() -> "Invalid coupon code".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(coupons.isFinishing());
        // A valid code closes the screen; the checkout picks it up on resume and reprices.
        code.setText("SAVE5");
        child(coupons.getWindow().getDecorView(), 1).performClick();
        waitFor(coupons::isFinishing);

        controller.pause().resume();
        waitFor(() -> text(checkout, R.id.txt_coupon_code).equals("SAVE5"));
        assertEquals("-$5.00", text(checkout, R.id.txt_coupon_value));
        // The total falls from 17.44 to 11.84, by 5.60 while the coupon line shows 5.00, so the
        // test checks the server's total rather than subtracting the coupon.
        assertEquals("$11.84", text(checkout, R.id.payable_amount));
        // While a coupon is applied, the coupon row opens nothing.
        checkout.findViewById(R.id.couponLinerLayout).performClick();
        assertEquals(null, shadowOf(checkout).getNextStartedActivity());

        // Discarding the coupon reprices back to 17.44.
        checkout.findViewById(R.id.img_discard_coupon).performClick();
        waitFor(() -> text(checkout, R.id.txt_coupon_code).equals("Apply Coupon"));
        assertEquals("$17.44", text(checkout, R.id.payable_amount));
    }
}
