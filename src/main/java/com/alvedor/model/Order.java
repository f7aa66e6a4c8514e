/*
 * Serializable so an order can travel as an Intent extra. Its nested OrderTotal must be
 * Serializable too, or writing the extra throws. Totals are pairs of label and amount text.
 */
package com.alvedor.model;

import java.io.Serializable;

/** A placed order, handed to the confirmation screen. */
public class Order implements Serializable {
    private int id;
    private OrderTotal[] order_totals;

    public int getId() { return id; }
    public OrderTotal[] getOrder_totals() { return order_totals; }

    public static class OrderTotal implements Serializable {
        private String name;
        private String amount;

        public String getName() { return name; }
        public String getAmount() { return amount; }
    }
}
