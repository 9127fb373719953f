/*
 * One hour choice: the hour as text and its whole-number price.
 */
package com.fenravo.fenravo.Model;

public class HourPriceModel {

    private String hour;
    private int price;

    public String getHour() {
        return hour;
    }

    public int getPrice() {
        return price;
    }
}
