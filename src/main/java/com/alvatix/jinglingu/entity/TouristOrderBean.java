package com.alvatix.jinglingu.entity;

import java.io.Serializable;

/**
 * A travel order row; passed to TouristDetailActivity as the "data" extra.
 */
public class TouristOrderBean implements Serializable {
    /** 2 cannot be cancelled */
    private int type;
    /** drawable resource id of the picture */
    private int img;
    private String name;
    /** number of people, ready to show, e.g. "1人" */
    private String number;
    /** ready to show, e.g. "￥99" */
    private String price;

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

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
