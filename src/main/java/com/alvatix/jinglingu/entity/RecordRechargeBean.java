package com.alvatix.jinglingu.entity;

import com.google.gson.Gson;

import java.util.List;

/**
 * The answer of /rechargeOrder/list: one page of the user's recharges.
 */
public class RecordRechargeBean {
    private int total;
    private List<RowsBean> rows;

    public static RecordRechargeBean objectFromData(String str) {
        return new Gson().fromJson(str, RecordRechargeBean.class);
    }

    public int getTotal() {
        return total;
    }

    public List<RowsBean> getRows() {
        return rows;
    }

    public static class RowsBean {
        /** 1 unpaid, 2 paid, 3 failed, 4 under review */
        private int payStatus;
        private long payTime;
        /** kept as the server wrote it, for display */
        private String cost;

        public int getPayStatus() {
            return payStatus;
        }

        public long getPayTime() {
            return payTime;
        }

        public String getCost() {
            return cost;
        }
    }
}
