package com.alvatix.jinglingu.entity;

/**
 * One offer row of the buy list (DealBuyAdapter): name, price, quantity text and image URL.
 */
public class DealBuyBean {
    private String name;
    private String price;
    private String number;
    private String img;

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public String getNumber() {
        return number;
    }

    public String getImg() {
        return img;
    }
}
