package com.alvatix.jinglingu.entity;

import java.io.Serializable;

/**
 * A travel product of the local sample lists; passed whole to TravelDetailActivity as "data".
 */
public class TravelBean implements Serializable {
    /** drawable resource id of the picture */
    private int img;
    private String name;
    private String label;
    private String price;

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

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
