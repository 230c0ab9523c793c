/*
 * A Serializable record of one exchanged chicken, with its status, picture resource, name, short
 * text, points and time. It is passed whole between screens in an Intent; every field has a plain
 * getter and setter.
 */
package com.alvatix.jinglingu.entity;

import java.io.Serializable;

/**
 * One exchanged chicken; passed to DetailsTurkeyActivity as "data_bean".
 */
public class Exchange3bean implements Serializable {
    /** 1 immature, 2 pending, 3 mature, 4 mailed, 5 sold */
    private int type;
    /** drawable resource id of the picture */
    private int img;
    /**
     * name, brief, integral and time are display text and are not parsed.
     */
    private String name;
    private String brief;
    /**
     * Points are kept as text, as they will be shown.
     */
    private String integral;
    private String time;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getImg() {
        return img;
    }

    public void setImg(int img) {
        this.img = img;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public String getIntegral() {
        return integral;
    }

    public void setIntegral(String integral) {
        this.integral = integral;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
