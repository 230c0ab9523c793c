/*
 * Part of the backend stand-in (see Backend): the calls for register, passwords, settings, trade password, Alipay and phone changes.
 */
package backend;

import java.util.HashSet;
import java.util.Set;

class AccountRoutes {
    private final Backend backend;
    /** ids of the users whose current number was confirmed by /user/oldMobile, until /user/newMobile */
    final Set<Integer> oldMobileChecked = new HashSet<>();

    AccountRoutes(Backend backend) {
        this.backend = backend;
        backend.route("/user/sendRegisterMessage", r -> {
            String mobile = mobile(r);
            if (store().userByMobile(mobile) != null) {
                throw new Backend.ApiError("该手机号已注册");
            }
            backend.sendSms("register", mobile);
            return null;
        });
        backend.route("/user/register", r -> {
            String mobile = mobile(r);
            String password = r.required("password", "请输入密码");
            String code = r.required("code", "请输入验证码");
            if (store().userByMobile(mobile) != null) {
                throw new Backend.ApiError("该手机号已注册");
            }
            Store.User referrer = null;
            if (!r.param("licenseId").isEmpty()) {
                referrer = store().userByLicenseId(r.param("licenseId"));
                if (referrer == null) {
                    throw new Backend.ApiError("邀请人不存在");
                }
            }
            backend.checkSms("register", mobile, code);
            Store.User user = store().addUser(mobile, password);
            if (referrer != null) {
                boolean agent = referrer.userLevel == 3;
                user.oneUserId = referrer.id;
                user.twoUserId = referrer.oneUserId;
                user.oneAgentId = agent ? referrer.id : referrer.oneAgentId;
                user.twoAgentId = agent ? referrer.oneAgentId : referrer.twoAgentId;
                referrer.shareTotal++;
            }
            return null;
        });
        backend.route("/user/resetPasswordMessage", r -> {
            backend.sendSms("reset", registered(r).mobile);
            return null;
        });
        backend.route("/user/resetPassword", r -> {
            Store.User user = registered(r);
            String password = r.required("password", "请输入密码");
            backend.checkSms("reset", user.mobile, r.required("code", "请输入验证码"));
            user.password = password;
            return null;
        });
        backend.route("/user/AlipayCash", r -> {
            Store.User user = r.user();
            String alipay = r.required("alipay", "请输入支付宝账号");
            String name = r.required("name", "请输入姓名");
            if (!user.name.isEmpty() && !user.name.equals(name)) {
                throw new Backend.ApiError("姓名与实名信息不一致");
            }
            user.alipay = alipay;
            return null;
        });
        backend.route("/user/setTranPwd", r -> {
            Store.User user = r.user();
            if ("1".equals(user.tranPwdStatus)) {
                throw new Backend.ApiError("交易密码已设置");
            }
            user.tranPwd = tranPwd(r, "tranPassword");
            user.tranPwdStatus = "1";
            return null;
        });
        backend.route("/user/updateTranPwd", r -> {
            Store.User user = r.user();
            if (!"1".equals(user.tranPwdStatus)) {
                throw new Backend.ApiError("请先设置交易密码");
            }
            if (!r.param("oldTranPwd").equals(user.tranPwd)) {
                throw new Backend.ApiError("原交易密码错误");
            }
            user.tranPwd = tranPwd(r, "newTranPwd");
            return null;
        });
        backend.route("/user/modifyMobileMessage", r -> {
            Store.User user = r.user();
            String mobile = mobile(r);
            String type = r.param("type");
            if ("4".equals(type)) {
                if (!mobile.equals(user.mobile)) {
                    throw new Backend.ApiError("手机号与当前账号不符");
                }
            } else if ("5".equals(type)) {
                if (store().userByMobile(mobile) != null) {
                    throw new Backend.ApiError("该手机号已注册");
                }
            } else {
                throw new Backend.ApiError("类型错误");
            }
            backend.sendSms("mobile" + type, mobile);
            return null;
        });
        backend.route("/user/oldMobile", r -> {
            Store.User user = r.user();
            String mobile = r.required("mobile", "请输入手机号");
            if (!mobile.equals(user.mobile)) {
                throw new Backend.ApiError("手机号与当前账号不符");
            }
            backend.checkSms("mobile4", mobile, r.required("code", "请输入验证码"));
            oldMobileChecked.add(user.id);
            return null;
        });
        backend.route("/user/newMobile", r -> {
            Store.User user = r.user();
            String mobile = mobile(r);
            if (!oldMobileChecked.contains(user.id)) {
                throw new Backend.ApiError("请先验证原手机号");
            }
            if (store().userByMobile(mobile) != null) {
                throw new Backend.ApiError("该手机号已注册");
            }
            backend.checkSms("mobile5", mobile, r.required("code", "请输入验证码"));
            user.mobile = mobile;
            oldMobileChecked.remove(user.id);
            return null;
        });
    }

    private Store store() {
        return backend.store;
    }

    /** The mobile parameter: 11 digits. */
    private static String mobile(Backend.Request r) {
        String mobile = r.required("mobile", "请输入手机号");
        if (!mobile.matches("\\d{11}")) {
            throw new Backend.ApiError("手机号格式错误");
        }
        return mobile;
    }

    /** The user whose number the mobile parameter is. */
    private Store.User registered(Backend.Request r) {
        Store.User user = store().userByMobile(mobile(r));
        if (user == null) {
            throw new Backend.ApiError("该手机号未注册");
        }
        return user;
    }

    /** A trade password parameter: six digits. */
    private static String tranPwd(Backend.Request r, String name) {
        String pwd = r.param(name);
        if (!pwd.matches("\\d{6}")) {
            throw new Backend.ApiError("请输入6位数字交易密码");
        }
        return pwd;
    }
}
