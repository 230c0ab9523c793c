/*
 * Part of the backend stand-in (see Backend): the server's state, kept in memory.
 */
package backend;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Store {

    /** A user; the fields that are not transient are what /user/get answers. */
    public static class User {
        public int id;
        public String mobile;
        public String nickName = "";
        public String licenseId;
        public String headPic = "";
        public String name = "";
        public String idCard = "";
        public String frontPic = "";
        public String backPic = "";
        public String handPic = "";
        public String licensePic = "";
        public String legalFrontPic = "";
        public String legalBackPic = "";
        public String legalHandPic = "";
        public String alipay = "";
        public String tranPwdStatus = "0";
        public int treeNum;
        public int shareTreeNum;
        public int shareTotal;
        public BigDecimal moneyBalance = BigDecimal.ZERO;
        public BigDecimal totalCost = BigDecimal.ZERO;
        /** 0 registered, 1 real name given, 2 member (verification passed), 3 agent, 4 star director */
        public int userLevel;
        /** 0/1 not verified, 2 under review, 3 passed, 4 failed; groupStatus likewise for the company */
        public int idcardStatus = 1;
        public int groupStatus = 1;
        /** 0 none, 1 agent application under review, 2 agent */
        public int userAgentStatus;
        public int agentId;
        public int sex;
        public long birth;
        public int energyBalance;
        public int dayEnergy = 5;
        /** "0" today's energy not yet claimed, "1" claimed */
        public String energyStatus = "0";
        /** referral chain: who invited this user, and who invited that one */
        public int oneUserId;
        public int twoUserId;
        public int oneAgentId;
        public int twoAgentId;
        public transient String password;
        public transient String token;
        public transient String tranPwd;
        public transient String lastEnergyDay = "";
    }

    public final List<User> users = new ArrayList<>();
    /** the SMS codes sent, by purpose and phone number, e.g. "register:13800000000" */
    public final Map<String, String> smsCodes = new LinkedHashMap<>();
    /** uploaded images by file name */
    public final Map<String, byte[]> files = new LinkedHashMap<>();
    /** the product's current price per share (the last deal's price) */
    public BigDecimal price = new BigDecimal("12.50");
    public String servicePhone = "400-800-1234";
    /** tree shares a referrer gets for each referred member; yuan of recharge that earn 1 green energy */
    public int rewardTree = 3;
    public int rewardEnergy = 10;

    public User userByToken(String token) {
        if (token == null || token.isEmpty()) {
            return null;
        }
        for (User user : users) {
            if (token.equals(user.token)) {
                return user;
            }
        }
        return null;
    }

    public User userByMobile(String mobile) {
        for (User user : users) {
            if (user.mobile.equals(mobile)) {
                return user;
            }
        }
        return null;
    }

    public User userByLicenseId(String licenseId) {
        for (User user : users) {
            if (user.licenseId.equals(licenseId)) {
                return user;
            }
        }
        return null;
    }

    public User userById(int id) {
        for (User user : users) {
            if (user.id == id) {
                return user;
            }
        }
        return null;
    }

    /** A new user with its own id and licenseId. */
    public User addUser(String mobile, String password) {
        User user = new User();
        user.id = users.size() + 1;
        user.mobile = mobile;
        user.password = password;
        user.licenseId = String.valueOf(100000 + user.id);
        user.nickName = "用户" + mobile.substring(mobile.length() - 4);
        users.add(user);
        return user;
    }
}
