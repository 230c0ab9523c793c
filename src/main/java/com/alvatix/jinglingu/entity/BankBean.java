package com.alvatix.jinglingu.entity;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.List;

/**
 * The answer of /bank/list: the banks a card can be bound to.
 */
public class BankBean {
    private int total;
    private List<RowsBean> rows;

    public static BankBean objectFromData(String str) {
        return new Gson().fromJson(str, BankBean.class);
    }

    public int getTotal() {
        return total;
    }

    public List<RowsBean> getRows() {
        return rows;
    }

    public static class RowsBean implements Serializable {
        private int id;
        private String name;
        /** set on the client when the bank is picked in a list; the server doesn't send it */
        private boolean choose;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public boolean isChoose() {
            return choose;
        }

        public void setChoose(boolean choose) {
            this.choose = choose;
        }
    }
}
