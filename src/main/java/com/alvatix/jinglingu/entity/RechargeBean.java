package com.alvatix.jinglingu.entity;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.List;

/**
 * The answer of /rechargeCost/list: the amounts offered for one pay method.
 */
public class RechargeBean {
    private List<RowsBean> rows;

    public static RechargeBean objectFromData(String str) {
        return new Gson().fromJson(str, RechargeBean.class);
    }

    public List<RowsBean> getRows() {
        return rows;
    }

    public static class RowsBean implements Serializable {
        private int id;
        /** kept as the server wrote it, for display */
        private String cost;
        /** set on the client when the amount is picked; the server doesn't send it */
        private boolean choose;

        public int getId() {
            return id;
        }

        public String getCost() {
            return cost;
        }

        public boolean isChoose() {
            return choose;
        }

        public void setChoose(boolean choose) {
            this.choose = choose;
        }
    }
}
