/*
 * Holds the relative server paths the app posts to, as public string constants grouped into nested
 * classes: top-level ones for account and file actions, Index for the home page, Wallet for cash
 * and recharge, and Mine for profile, transfer and order screens. MyHttpUtils appends each path to
 * RequestApi.BaseUrl, so every path starts with a slash and the base must not end with one; for
 * example userGet becomes BaseUrl + "/user/get". Nothing here is computed or changed at runtime.
 */
package com.alvatix.jinglingu.config;

/**
 * Only static members are declared, so it serves as a namespace; fields are read as
 * AppHttpUrl.userGet or AppHttpUrl.Index.price.
 */
public class AppHttpUrl {

    public static final String userRegister="/user/register";//注册

    public static final String userLogin="/user/login";//登录

    public static final String userResetPassword="/user/resetPassword";//密码重置

    public static final String userGet="/user/get";//查询当前用户信息

    public static final String explanationGet="/explanation/get";//查询说明信息

    public static final String userSendRegisterMessage="/user/sendRegisterMessage";//发送注册短信

    public static final String fileUpload="/file/upload";//图片上传

    public static final String userAgentCreate="/userAgent/create";//申请代理

    public static final String userResetPasswordMessage="/user/resetPasswordMessage";//修改密码短信验证码发送

    public static final String userModifyInfo="/user/modifyInfo";

    /**
     * The constant is named config but its path ends in /ratio; callers must refer to it by the
     * name config.
     */
    public static final String config="/config/ratio";

    /**
     * Nested static class, so its paths are reached without an AppHttpUrl instance, as
     * AppHttpUrl.Index.index, which HomeFragment posts to from configViews.
     */
    public static class  Index{
        public static final String index = "/commodity/index";//香榧树首页

        public static final String price = "/now/price";//首页价格

        public static final String createOrder = "/commodityOrder/create";//购买香榧树

        public static final String getPayParam = "/commodityOrder/getPayParam";//购香榧树微信支付

        public static final String payByBalance = "/commodityOrder/payByBalance";//余额支付

        public static final String stock = "/now/stock";//库存

        /**
         * Index.delegateList resolves to /delegate/list while Mine.delegateList resolves to
         * /delegate/myList, so qualifying with the right nested class matters.
         */
        public static final String delegateList = "/delegate/list";//委托金额

        /**
         * Shares its field name with Mine.delegateLogList but points at /delegateLog/newList, not
         * /delegateLog/list; the enclosing class name decides which path a caller gets.
         */
        public static final String delegateLogList = "/delegateLog/newList";
        public static final String servicePhone = "/servicePhone/get";//客服电话

    }
    /**
     * Withdrawal, bank-card and recharge paths; every constant here is independent and is only
     * concatenated with the base URL when used.
     */
    public static class  Wallet{
        public static final String cashLogCreate = "/cashLog/create";//提现申请

        public static final String cashLogList = "/cashLog/list";//提现列表

        public static final String cashLogQuota = "/cashLog/quota";//提现申请额度

        public static final String bankBindList = "/bankBind/list";//绑定银行卡列表

        public static final String bankList = "/bank/list";//银行列表

        public static final String rechargeCostList = "/rechargeCost/list";//充值列表

        public static final String rechargeOrderList = "/rechargeOrder/list";//充值订单列表

        public static final String rechargeOrderGetPayParam = "/rechargeOrder/getPayParam";//充值微信支付参数

        public static final String rechargeOrderPayByBalance = "/rechargeOrder/payByBalance";//充值余额支付参数

        public static final String collectionGet = "/collection/get";
    }
    public static class  Mine{
        public static final String informationList = "/information/list";//消息列表

        public static final String userShareList = "/user/shareList";//蒸发能量分享列表

        public static final String treeDonationOut = "/treeDonation/out";//香榧树转赠

        public static final String treeDonationList = "/treeDonation/list";//香榧树转赠记录

        public static final String modifyMobileMessage = "/user/modifyMobileMessage";//短信验证码(通用)

        public static final String oldMobile = "/user/oldMobile";//原手机号保存

        public static final String newMobile = "/user/newMobile";//新手机号保存

        public static final String getEnergy = "/user/getEnergy";//蒸发能量领取

        public static final String bankBindCreate = "/bankBind/create";//绑定银行卡

        public static final String bankBindSendMessage = "/bankBind/sendMessage";//绑定银行卡验证码

        public static final String userIdCardVerify = "/user/idCardVerify";//身份证高级认证

        public static final String userGroupVerify = "/user/groupVerify";//企业法人认证

        public static final String energyLogList = "/energyLog/list";//绿色能量记录

        public static final String userParentUser = "/user/parentUser";

        public static final String AlipayCash = "/user/AlipayCash";//设置支付宝账号

        public static final String userUpdateTranPwd = "/user/updateTranPwd";//修改支付密码

        public static final String setTranPwd = "/user/setTranPwd";//设置支付密码

        public static final String cardPicUp = "/user/cardPicUp";//身份证认证

        public static final String commoditySell = "/commodity/sell";//出售

        public static final String delegateCancel = "/delegate/cancel";//取消订单

        public static final String rewardSell = "/commodity/rewardSell";//奖励树出售

        public static final String delegateList = "/delegate/myList";//我的订单

        public static final String delegateLogList = "/delegateLog/list";//成交记录列表
    }


}
