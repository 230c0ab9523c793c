package com.alvatix.jinglingu.entity;

import com.google.gson.Gson;

import java.util.List;

/**
 * The answer of /user/shareList: one page of the users the current user referred, and their total.
 */
public class UserShareBean {
    private int total;
    private List<UserParentBean.DataBean> rows;

    public static UserShareBean objectFromData(String str) {
        return new Gson().fromJson(str, UserShareBean.class);
    }

    public int getTotal() {
        return total;
    }

    public List<UserParentBean.DataBean> getRows() {
        return rows;
    }
}
