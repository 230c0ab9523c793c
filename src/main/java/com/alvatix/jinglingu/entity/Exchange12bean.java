package com.alvatix.jinglingu.entity;

/**
 * One record of the "my exchanges" list (mining machines or hashrate): what, when, points.
 */
public class Exchange12bean {
    private String describe;
    private String time;
    private String integral;

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getIntegral() {
        return integral;
    }

    public void setIntegral(String integral) {
        this.integral = integral;
    }
}
