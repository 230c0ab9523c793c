package com.alvatix.jinglingu.entity;

import com.google.gson.Gson;

import java.util.List;

/**
 * The answer of /cashLog/list: one page of the user's withdrawals.
 */
public class RecordPutForwardBean {
    private int total;
    private List<RowsBean> rows;

    public static RecordPutForwardBean objectFromData(String str) {
        return new Gson().fromJson(str, RecordPutForwardBean.class);
    }

    public int getTotal() {
        return total;
    }

    public List<RowsBean> getRows() {
        return rows;
    }

    public static class RowsBean {
        /** 1 to Alipay, 2 to a bank card */
        private int type;
        /** 1 under review, 2 done, anything else failed */
        private int status;
        private long updateTime;
        /** kept as the server wrote it, for display */
        private String cashCost;

        public int getType() {
            return type;
        }

        public int getStatus() {
            return status;
        }

        public long getUpdateTime() {
            return updateTime;
        }

        public String getCashCost() {
            return cashCost;
        }
    }
}
