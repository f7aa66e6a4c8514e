/*
 * Flattens the days in the "timeslots" extra into one single-choice list and returns the tapped
 * slot. A slot is skipped when either it or its day is disabled. The same loop fills two parallel
 * lists: choices holds the raw date and times handed back, and labels holds the formatted text
 * shown. A list position therefore indexes both lists. The open slot matching the "delivery_date"
 * and "delivery_start_time" extras is checked when the screen opens.
 */
package com.alvedor.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alvedor.base.BaseActivity;
import com.alvedor.model.Timeslot;
import com.alvedor.util.AppUtils;

import java.util.ArrayList;

/**
 * Lists the open slots of the open days in "timeslots", the current one checked. A choice
 * finishes with result code 2001 and the slot's delivery_date, delivery_start_time and
 * delivery_end_time.
 */
public class TimeslotActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        ArrayList<Timeslot> days = (ArrayList<Timeslot>) intent.getSerializableExtra("timeslots");
        final ArrayList<String[]> choices = new ArrayList<>();
        ArrayList<String> labels = new ArrayList<>();
        // Stays -1 when no open slot matches the current delivery date and start time.
        int current = -1;
        for (Timeslot day : days) {
            for (Timeslot.Slot slot : day.getSlots()) {
                // The day's flag is tested for each slot, so a disabled day drops all its slots
                // even if they are open themselves.
                if (day.isDisable() || slot.isDisable()) {
                    continue;
                }
                // Compares the raw "yyyy-MM-dd" and "HH:mm:ss" strings before formatting, and only
                // the start time must agree. This runs before the add, so current equals the new
                // entry's index.
                if (day.getDate().equals(intent.getStringExtra("delivery_date")) && slot.getStart_time().equals(intent.getStringExtra("delivery_start_time"))) {
                    current = choices.size();
                }
                choices.add(new String[]{day.getDate(), slot.getStart_time(), slot.getEnd_time()});
                // Shown as day, short month name and year, then 12-hour times joined by "To"; text
                // that does not parse is shown as it came.
                labels.add(AppUtils.convertDateFormat(day.getDate(), "yyyy-MM-dd", "dd-MMM-yyyy") + " "
                        + AppUtils.convertDateFormat(slot.getStart_time(), "HH:mm:ss", "hh:mm a") + " To "
                        + AppUtils.convertDateFormat(slot.getEnd_time(), "HH:mm:ss", "hh:mm a"));
            }
        }
        ListView slotList = new ListView(this);
        slotList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        slotList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, labels));
        slotList.setItemChecked(current, true);
        slotList.setOnItemClickListener((parent, view, position, id) -> {
            String[] choice = choices.get(position);
            // The caller must test for result code 2001 to receive these extras.
            setResult(2001, new Intent().putExtra("delivery_date", choice[0])
                    .putExtra("delivery_start_time", choice[1]).putExtra("delivery_end_time", choice[2]));
            finish();
        });
        setContentView(slotList);
    }
}
