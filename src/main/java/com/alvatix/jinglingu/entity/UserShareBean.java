package com.alvatix.jinglingu.entity;

import com.google.gson.Gson;

import java.util.List;

/**
 * The answer of /user/shareList: one page of the users the current user referred, and their total.
 */
public class UserShareBean {
    private int total;
    private List<RowsBean> rows;

    public static UserShareBean objectFromData(String str) {
        return new Gson().fromJson(str, UserShareBean.class);
    }

    public int getTotal() {
        return total;
    }

    public List<RowsBean> getRows() {
        return rows;
    }

    /** One referred user. */
    public static class RowsBean {
        private String headPic;
        private String nickName;
        private String mobile;
        private String licenseId;

        public String getHeadPic() {
            return headPic;
        }

        public String getNickName() {
            return nickName;
        }

        public String getMobile() {
            return mobile;
        }

        public String getLicenseId() {
            return licenseId;
        }
    }
}
