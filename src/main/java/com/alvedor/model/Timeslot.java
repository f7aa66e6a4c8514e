/*
 * Serializable together with Slot, so the whole day list can go to TimeslotActivity as an Intent
 * extra. The day's disable flag and each slot's flag are separate, and the picker skips a slot
 * when either is set.
 */
package com.alvedor.model;

import java.io.Serializable;

/** One delivery day ("yyyy-MM-dd") and its slots ("HH:mm:ss" times). */
public class Timeslot implements Serializable {
    private String date;
    private boolean disable;
    private Slot[] slots;

    public String getDate() { return date; }
    public boolean isDisable() { return disable; }
    public Slot[] getSlots() { return slots; }

    public static class Slot implements Serializable {
        private String start_time;
        private String end_time;
        private boolean disable;

        public String getStart_time() { return start_time; }
        public String getEnd_time() { return end_time; }
        public boolean isDisable() { return disable; }
    }
}
