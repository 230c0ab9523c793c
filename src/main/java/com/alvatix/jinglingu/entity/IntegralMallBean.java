package com.alvatix.jinglingu.entity;

import java.io.Serializable;

/**
 * One item of the energy mall, built locally: image resource, name, description, type (1 hashrate,
 * 2 chicken) and the price text. Passed to the detail screen in an Intent.
 */
public class IntegralMallBean implements Serializable {
    private int img;
    private String name;
    private String describe;
    private int type;
    private String integral;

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

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getIntegral() {
        return integral;
    }

    public void setIntegral(String integral) {
        this.integral = integral;
    }
}
