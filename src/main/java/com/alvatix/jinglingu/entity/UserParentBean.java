package com.alvatix.jinglingu.entity;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * The answer of /user/parentUser: the user who referred the current user, in data.
 */
public class UserParentBean {
    private DataBean data;

    public static UserParentBean objectFromData(String str) {
        return new Gson().fromJson(str, UserParentBean.class);
    }

    public DataBean getData() {
        return data;
    }

    /**
     * A user: the referrer (passed to MineSharePerson as the "parentBean" extra) or one of the users
     * /user/shareList lists. Every field may be null.
     */
    public static class DataBean implements Serializable {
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
