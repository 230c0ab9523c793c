/*
 * Part of the backend stand-in (see Backend): the plain H5 pages that the app's WebViews load
 * from BaseH5Url.
 */
package backend;

public class Pages {

    static String page(String name) {
        String file = name.contains("?") ? name.substring(0, name.indexOf('?')) : name;
        String title;
        String text;
        switch (file) {
            case "shopmain.html":
                title = "香榧树";
                text = "香榧树产自浙江诸暨，树龄十五年以上。每一份树权对应一棵香榧树的收益。";
                break;
            case "vip.html":
                title = "会员说明";
                text = "完成个人或企业认证即可成为会员；会员可以申请成为代理商。";
                break;
            case "agent.html":
                title = "代理商说明";
                text = "代理商可邀请用户注册并获得奖励树权，申请提交后由平台审核。";
                break;
            case "reg.html":
                title = "邀请注册";
                text = "下载净林谷APP，使用手机号注册，即可接受好友邀请。";
                break;
            default:
                title = "页面不存在";
                text = "";
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + title + "</title></head><body><h3>" + title + "</h3><p>" + text + "</p></body></html>";
    }
}
