/*
 * Gson model of the /collection/get answer. The "data" object carries the receiving bank, account
 * number, company name and the transfer number for a bank transfer.
 */
package com.alvatix.jinglingu.entity;

import com.google.gson.Gson;

/**
 * The answer of /collection/get: the account a bank transfer goes to and its transfer number.
 */
public class CollectGetBean {
    /**
     * Null when the answer has no "data" key, so callers check it before reading fields.
     */
    private DataBean data;

    /**
     * Gson throws JsonSyntaxException on malformed input.
     */
    public static CollectGetBean objectFromData(String str) {
        return new Gson().fromJson(str, CollectGetBean.class);
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String bank;
        private String account;
        private String company;
        /**
         * Read as text, exactly as the server sends it.
         */
        private String tranNumber;

        public String getBank() {
            return bank;
        }

        public String getAccount() {
            return account;
        }

        public String getCompany() {
            return company;
        }

        public String getTranNumber() {
            return tranNumber;
        }
    }
}
