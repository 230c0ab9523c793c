package com.alvatix.jinglingu.entity;

/**
 * One message of /information/list (a row) or /information/get (data).
 */
public class MessageBean {
    private int id;
    private String title;
    private String content;
    /** epoch milliseconds */
    private long createTime;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public long getCreateTime() {
        return createTime;
    }
}
