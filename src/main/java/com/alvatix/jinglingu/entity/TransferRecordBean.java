package com.alvatix.jinglingu.entity;

/**
 * One row of /treeDonation/list: a transfer of trees (type 1 in, otherwise out) and the other party.
 */
public class TransferRecordBean {
    /** epoch milliseconds */
    private long createTime;
    private int type;
    private String realNum;
    private String phoneOrId;

    public long getCreateTime() {
        return createTime;
    }

    public int getType() {
        return type;
    }

    public String getRealNum() {
        return realNum;
    }

    public String getPhoneOrId() {
        return phoneOrId;
    }
}
