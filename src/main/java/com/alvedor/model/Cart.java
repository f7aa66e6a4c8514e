/*
 * Gson binds the server's keys straight to these snake_case fields. A renamed field stops binding
 * without an error and stays null or zero. Only total is numeric; the items, tax lines and
 * proposed timeslot are nested objects.
 */
package com.alvedor.model;

import java.util.List;

/** The cart as priced by the server; amounts are shown as sent. */
public class Cart {
    private List<CartItem> items;
    private String sub_total;
    private String offer_discount;
    private String coupon_code;
    private String coupon_discount;
    private Tax[] tax;
    private String delivery_charges;
    private String order_tip;
    /**
     * Boxed so that a missing key reads as null, distinct from zero points.
     */
    private Integer reward_points;
    private String reward_usage;
    private String delivery_type;
    /**
     * A primitive, so a missing total reads as 0.0.
     */
    private double total;
    private CurrentTimeslot current_timeslot;

    public List<CartItem> getItems() { return items; }
    public String getSub_total() { return sub_total; }
    public String getOffer_discount() { return offer_discount; }
    public String getCoupon_code() { return coupon_code; }
    public String getCoupon_discount() { return coupon_discount; }
    public Tax[] getTax() { return tax; }
    public String getDelivery_charges() { return delivery_charges; }
    public String getOrder_tip() { return order_tip; }
    public Integer getReward_points() { return reward_points; }
    public String getReward_usage() { return reward_usage; }
    public String getDelivery_type() { return delivery_type; }
    public double getTotal() { return total; }
    public CurrentTimeslot getCurrent_timeslot() { return current_timeslot; }

    /**
     * One tax line, with its label and amount both kept as text.
     */
    public static class Tax {
        private String name;
        private String amount;

        public String getName() { return name; }
        public String getAmount() { return amount; }
    }

    /** The slot the server proposes: a "yyyy-MM-dd" date and "HH:mm:ss" times. */
    public static class CurrentTimeslot {
        private String date;
        private String start_time;
        private String end_time;

        public String getDate() { return date; }
        public String getStart_time() { return start_time; }
        public String getEnd_time() { return end_time; }
    }
}
