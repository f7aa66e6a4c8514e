/*
 * A Gson model of one saved address. Its field names match the server's JSON keys, which is why
 * some use underscores. Gson fills the fields by reflection, and the app only reads them. It is
 * stored whole as a preference, and the list screen shows its type, address and city.
 */
package com.alvedor.model;

/** One of the account's delivery addresses. */
public class Address {
    private int id;
    private String type;
    private String name;
    private String mobile_no;
    private String address;
    private String landmark;
    private String locality;
    private String city;
    private String state;
    private String pincode;
    private double latitude;
    private double longitude;

    public int getId() { return id; }
    public String getType() { return type; }
    public String getName() { return name; }
    public String getMobile_no() { return mobile_no; }
    public String getAddress() { return address; }
    public String getLandmark() { return landmark; }
    public String getLocality() { return locality; }
    public String getCity() { return city; }
    public String getState() { return state; }
    public String getPincode() { return pincode; }
    public double getLatitude() { return latitude; }
    public double getLongitude() { return longitude; }
}
