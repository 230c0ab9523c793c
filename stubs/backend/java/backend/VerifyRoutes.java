/*
 * Part of the backend stand-in (see Backend): the calls for uploads, personal and company verification, agent applications.
 */
package backend;

import java.util.ArrayList;
import java.util.List;

public class VerifyRoutes {
    private final Backend backend;

    /** An application to become an agent, as sent by the app; the user's userAgentStatus tells its state. */
    public static class AgentApplication {
        public int userId;
        public String name;
        public String licenseId;
        public String phone;
    }

    public final List<AgentApplication> applications = new ArrayList<>();

    VerifyRoutes(Backend backend) {
        this.backend = backend;
        backend.route("/user/idCardVerify", r -> {
            Store.User user = r.user();
            open(user.idcardStatus, "个人");
            String name = r.required("name", "请输入真实姓名");
            String idCard = r.required("idCard", "请输入身份证号");
            if (!idCard.matches("\\d{17}[\\dXx]|\\d{15}")) {
                throw new Backend.ApiError("身份证号格式错误");
            }
            user.name = name;
            user.idCard = idCard.toUpperCase();
            user.userLevel = Math.max(1, user.userLevel);
            return null;
        });
        backend.route("/user/cardPicUp", r -> {
            Store.User user = r.user();
            open(user.idcardStatus, "个人");
            if (user.idCard.isEmpty()) {
                throw new Backend.ApiError("请先提交姓名和身份证号");
            }
            String front = picture(r, "frontPic", "请上传身份证正面照");
            String back = picture(r, "backPic", "请上传身份证反面照");
            String hand = picture(r, "handPic", "请上传手持身份证照");
            user.frontPic = front;
            user.backPic = back;
            user.handPic = hand;
            user.idcardStatus = 2;
            return null;
        });
        backend.route("/user/groupVerify", r -> {
            Store.User user = r.user();
            open(user.groupStatus, "企业");
            String license = picture(r, "licensePic", "请上传营业执照");
            String front = picture(r, "legalFrontPic", "请上传法人身份证正面照");
            String back = picture(r, "legalBackPic", "请上传法人身份证反面照");
            String hand = picture(r, "legalHandPic", "请上传法人手持身份证照");
            user.licensePic = license;
            user.legalFrontPic = front;
            user.legalBackPic = back;
            user.legalHandPic = hand;
            user.groupStatus = 2;
            return null;
        });
        backend.route("/userAgent/create", r -> {
            Store.User user = r.user();
            if (user.userLevel < 2) {
                throw new Backend.ApiError("请先完成会员认证");
            }
            if (user.userLevel >= 3 || user.userAgentStatus == 2) {
                throw new Backend.ApiError("您已是代理商");
            }
            if (user.userAgentStatus == 1) {
                throw new Backend.ApiError("您的代理申请正在审核中");
            }
            AgentApplication application = new AgentApplication();
            application.userId = user.id;
            application.name = r.required("name", "请输入姓名");
            application.licenseId = r.required("licenseId", "请输入ID");
            application.phone = r.required("phone", "请输入手机号");
            if (!application.phone.matches("1\\d{10}")) {
                throw new Backend.ApiError("手机号格式错误");
            }
            applications.add(application);
            user.userAgentStatus = 1;
            return null;
        });
    }

    /** The outcome of a review: status 3 or 4; a pass makes the user a member (level 2 at least). */
    public void review(Store.User user, boolean company, boolean passed) {
        if (company) {
            user.groupStatus = passed ? 3 : 4;
        } else {
            user.idcardStatus = passed ? 3 : 4;
        }
        if (passed) {
            user.userLevel = Math.max(2, user.userLevel);
        }
    }

    /** Refuses a new submission while one is under review or after it passed. */
    private static void open(int status, String kind) {
        if (status == 2) {
            throw new Backend.ApiError(kind + "认证正在审核中");
        }
        if (status == 3) {
            throw new Backend.ApiError("您已通过" + kind + "认证");
        }
    }

    /** A picture parameter: the URL of an image uploaded to this server. */
    private String picture(Backend.Request r, String name, String msg) {
        String url = r.required(name, msg);
        if (!backend.isUploaded(url)) {
            throw new Backend.ApiError("图片不存在，请重新上传");
        }
        return url;
    }
}
