package com.alvatix.jinglingu.entity;

/**
 * One row of /delegateLog/newList: a recent deal of the whole market (type 1 buy, otherwise sell).
 */
public class HistoryDealBean {
    /** epoch milliseconds as text */
    private String createTime;
    private int type;
    private String price;
    private String num;
    private String totalPrice;

    public String getCreateTime() {
        return createTime;
    }

    public int getType() {
        return type;
    }

    public String getPrice() {
        return price;
    }

    public String getNum() {
        return num;
    }

    public String getTotalPrice() {
        return totalPrice;
    }
}
