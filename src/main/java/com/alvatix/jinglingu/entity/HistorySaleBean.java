package com.alvatix.jinglingu.entity;

/**
 * One row of /delegate/list: an open order of the market (type 1 buy, 2 sell) and its open quantity.
 */
public class HistorySaleBean {
    private int type;
    private String price;
    private String leftNum;

    public int getType() {
        return type;
    }

    public String getPrice() {
        return price;
    }

    public String getLeftNum() {
        return leftNum;
    }
}
