package com.alvatix.jinglingu.entity;

/**
 * One row of /delegate/myList: an order of the user (type 1 buy, otherwise sell) with its filled
 * (realNum) and open (leftNum) quantities.
 */
public class EntrustBean {
    private String id;
    /** epoch milliseconds */
    private long createTime;
    private int type;
    private String num;
    private String price;
    private String realNum;
    private String leftNum;

    public String getId() {
        return id;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getType() {
        return type;
    }

    public String getNum() {
        return num;
    }

    public String getPrice() {
        return price;
    }

    public String getRealNum() {
        return realNum;
    }

    public String getLeftNum() {
        return leftNum;
    }
}
