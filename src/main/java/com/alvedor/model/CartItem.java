/*
 * One cart line bound by Gson. The price is text shown after the store currency, and the quantity
 * is what the row shows between - and +.
 */
package com.alvedor.model;

public class CartItem {
    private int id;
    private int quantity;
    private String name;
    private String price;

    public int getId() { return id; }
    public int getQuantity() { return quantity; }
    public String getName() { return name; }
    public String getPrice() { return price; }
}
