package com.alvatix.jinglingu.entity;

/**
 * One row of /delegateLog/list: a filled trade of the user (type 1 buy, otherwise sell).
 */
public class DealRecordBean {
    /** epoch milliseconds */
    private long createTime;
    private int type;
    private String price;
    private String num;
    private String totalPrice;

    public long getCreateTime() {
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
