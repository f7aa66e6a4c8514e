/*
 * A Gson model of the shop, which AppUtils.getStore reads back from preferences on each call. The
 * currency is text placed straight before amounts. The latitude and longitude feed
 * AppUtils.calculateDistance, which returns kilometres like service_area. Config holds per-store
 * switches for timeslots, pickup and custom tips.
 */
package com.alvedor.model;

/** The shop the user orders from, as saved in the "store" preference. */
public class Store {
    private int id;
    private String currency;
    private double service_area;
    private double latitude;
    private double longitude;
    private String[] tips;
    private PaymentGateway[] payment_gateways;
    private Config config;

    public int getId() { return id; }
    public String getCurrency() { return currency; }
    /** The farthest distance, in km, that the store delivers to. */
    public double getService_area() { return service_area; }
    public double getLatitude() { return latitude; }
    public double getLongitude() { return longitude; }
    public String[] getTips() { return tips; }
    public PaymentGateway[] getPayment_gateways() { return payment_gateways; }
    public Config getConfig() { return config; }

    public static class PaymentGateway {
        private int id;
        private String name;
        private String display_name;

        public int getId() { return id; }
        public String getName() { return name; }
        public String getDisplay_name() { return display_name; }
    }

    public static class Config {
        private boolean show_timeslot;
        private boolean enable_pickup;
        private boolean custom_tip;
        /** Minutes from now until a "deliver now" order arrives. */
        private int delivery_time;

        public boolean isShow_timeslot() { return show_timeslot; }
        public boolean isEnable_pickup() { return enable_pickup; }
        public boolean isCustom_tip() { return custom_tip; }
        public int getDelivery_time() { return delivery_time; }
    }
}
