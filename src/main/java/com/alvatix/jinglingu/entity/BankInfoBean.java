/*
 * Gson model of the /bankBind/list answer. objectFromData parses the body into a count and a list
 * of rows. Each row holds one bound card: bank, branch, holder name, account number and city.
 */
package com.alvatix.jinglingu.entity;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.List;

/**
 * The answer of /bankBind/list: the bank cards the user has bound.
 */
public class BankInfoBean {
    /**
     * Taken as the server sends it; rows holds only the entries included in this answer.
     */
    private int total;
    private List<RowsBean> rows;

    /**
     * Gson returns null for a null string and throws JsonSyntaxException for malformed JSON.
     */
    public static BankInfoBean objectFromData(String str) {
        return new Gson().fromJson(str, BankInfoBean.class);
    }

    public int getTotal() {
        return total;
    }

    public List<RowsBean> getRows() {
        return rows;
    }

    /**
     * Serializable so that a row can be put in an Intent extra.
     */
    public static class RowsBean implements Serializable {
        private int id;
        private String bankName;
        private String bankBranch;
        private String name;
        /**
         * Kept as text, so leading zeros and long card numbers survive.
         */
        private String bankAccount;
        private String city;

        public int getId() {
            return id;
        }

        public String getBankName() {
            return bankName;
        }

        public String getBankBranch() {
            return bankBranch;
        }

        public String getName() {
            return name;
        }

        public String getBankAccount() {
            return bankAccount;
        }

        public String getCity() {
            return city;
        }
    }
}
