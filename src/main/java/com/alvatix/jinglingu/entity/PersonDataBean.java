/*
 * Gson fills the profile by reflection: objectFromData parses the whole answer text and maps each
 * JSON key onto the field of the same name, so renaming a field silently drops its value. Callers
 * go through getData() and the read-only getters, and nothing here changes a field after parsing.
 * Only the nested DataBean is Serializable, so the profile can be put into an Intent or Bundle
 * without its wrapper.
 */
package com.alvatix.jinglingu.entity;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * The answer of /user/get: the current user's profile in data.
 */
public class PersonDataBean {
    /**
     * Stays null when the answer has no data object, so callers must check it before reading the
     * profile.
     */
    private DataBean data;

    /**
     * A new Gson on each call; text that is not valid JSON for this shape throws
     * JsonSyntaxException instead of answering null.
     */
    public static PersonDataBean objectFromData(String str) {
        return new Gson().fromJson(str, PersonDataBean.class);
    }

    public DataBean getData() {
        return data;
    }

    /**
     * Each getter answers the parsed value as it is; a String field is null when its key is
     * absent.
     */
    public static class DataBean implements Serializable {
        private String nickName;
        private String licenseId;
        private String headPic;
        private String name;
        private String idCard;
        private String frontPic;
        private String backPic;
        private String handPic;
        private String licensePic;
        private String legalFrontPic;
        private String legalBackPic;
        private String legalHandPic;
        private String alipay;
        /**
         * These three are Strings, so Gson accepts them whether the server sends text or a number,
         * and a number keeps its digits as written.
         */
        private String tranPwdStatus;
        private String shareTotal;
        private String energyBalance;
        /**
         * Primitive fields: a missing key or a JSON null leaves 0, which reads the same as a real
         * zero.
         */
        private int treeNum;
        private int shareTreeNum;
        private double moneyBalance;
        private double totalCost;
        /** 1 not a member, 2 member, 3 agent, 4 star director */
        private int userLevel;
        /** 0/1 not verified, 2 under review, 3 passed, 4 failed; groupStatus likewise */
        private int idcardStatus;
        private int groupStatus;
        private int userAgentStatus;
        /** agent grade: 1 A, 2 B, 3 C */
        private int agentId;
        /** 0 not set, 1 male, 2 female */
        private int sex;
        private long birth;

        public String getNickName() {
            return nickName;
        }

        public String getLicenseId() {
            return licenseId;
        }

        public String getHeadPic() {
            return headPic;
        }

        public String getName() {
            return name;
        }

        public String getIdCard() {
            return idCard;
        }

        public String getFrontPic() {
            return frontPic;
        }

        public String getBackPic() {
            return backPic;
        }

        public String getHandPic() {
            return handPic;
        }

        public String getLicensePic() {
            return licensePic;
        }

        public String getLegalFrontPic() {
            return legalFrontPic;
        }

        public String getLegalBackPic() {
            return legalBackPic;
        }

        public String getLegalHandPic() {
            return legalHandPic;
        }

        public String getAlipay() {
            return alipay;
        }

        public String getTranPwdStatus() {
            return tranPwdStatus;
        }

        public String getShareTotal() {
            return shareTotal;
        }

        public String getEnergyBalance() {
            return energyBalance;
        }

        public int getTreeNum() {
            return treeNum;
        }

        public int getShareTreeNum() {
            return shareTreeNum;
        }

        public double getMoneyBalance() {
            return moneyBalance;
        }

        public double getTotalCost() {
            return totalCost;
        }

        public int getUserLevel() {
            return userLevel;
        }

        public int getIdcardStatus() {
            return idcardStatus;
        }

        public int getGroupStatus() {
            return groupStatus;
        }

        public int getUserAgentStatus() {
            return userAgentStatus;
        }

        public int getAgentId() {
            return agentId;
        }

        public int getSex() {
            return sex;
        }

        public long getBirth() {
            return birth;
        }
    }
}
