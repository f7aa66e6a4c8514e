/*
 * Serves one of two lists to the checkout's date/time sheet, depending on mode. In "date" mode it
 * shows each day's date and reports a tap through onDateSelected. Otherwise it shows the slots'
 * time ranges and reports the raw start and end through onTimeSelected. Only the array for the
 * active mode is read, so the other array may be null.
 */
package com.alvedor.adapter;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvedor.activities.OrderPaymentActivity;
import com.alvedor.font.TextViewNunitoRegular;
import com.alvedor.model.Timeslot;
import com.alvedor.util.AppUtils;

/** The rows of the checkout's date/time sheet: days in "date" mode, slots in "time" mode. */
public class TimeslotAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final OrderPaymentActivity activity;
    /**
     * Any value other than "date" is treated as time mode.
     */
    private final String mode;
    private final Timeslot[] days;
    private final Timeslot.Slot[] slots;

    public TimeslotAdapter(OrderPaymentActivity activity, String mode, Timeslot[] days, Timeslot.Slot[] slots) {
        this.activity = activity;
        this.mode = mode;
        this.days = days;
        this.slots = slots;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView row = new TextViewNunitoRegular(activity);
        row.setPadding(32, 32, 32, 32);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // An anonymous subclass is used because RecyclerView.ViewHolder is abstract; the TextView
        // is the whole item view.
        return new RecyclerView.ViewHolder(row) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TextView row = (TextView) holder.itemView;
        if (mode.equals("date")) {
            final String date = days[position].getDate();
            row.setText(AppUtils.convertDateFormat(date, "yyyy-MM-dd", "dd-MMM-yyyy"));
            // Passes back the raw "yyyy-MM-dd" string, not the displayed one.
            row.setOnClickListener(view -> activity.onDateSelected(date));
        } else {
            final Timeslot.Slot slot = slots[position];
            row.setText(AppUtils.convertDateFormat(slot.getStart_time(), "HH:mm:ss", "hh:mm a") + " To "
                    + AppUtils.convertDateFormat(slot.getEnd_time(), "HH:mm:ss", "hh:mm a"));
            // Passes back the raw "HH:mm:ss" times rather than the 12-hour text.
            row.setOnClickListener(view -> activity.onTimeSelected(slot.getStart_time(), slot.getEnd_time()));
        }
    }

    @Override
    public int getItemCount() {
        return mode.equals("date") ? days.length : slots.length;
    }
}
