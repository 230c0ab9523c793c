/*
 * Part of the backend stand-in (see Backend): the calls for balance, recharge, withdrawals and bank cards.
 */
package backend;

import java.math.BigDecimal;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WalletRoutes {
    private final Backend backend;

    /** A bank of the catalogue (/bank/list). */
    public static class Bank {
        public int id;
        public String name;

        Bank(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    /** An amount offered for one pay method: type 1 Alipay, 2 WeChat, 3 bank transfer. */
    public static class Cost {
        public int id;
        public int type;
        public BigDecimal cost;

        Cost(int id, int type, String cost) {
            this.id = id;
            this.type = type;
            this.cost = new BigDecimal(cost);
        }
    }

    /** A row that belongs to one user. */
    public static class Owned {
        public transient int userId;
    }

    /** A recharge order: payStatus 1 unpaid, 2 paid, 3 failed, 4 transfer under review. */
    public static class RechargeOrder extends Owned {
        public int id;
        public String orderNo;
        public int rechargeId;
        public int payType;
        public BigDecimal cost;
        public int payStatus;
        public long payTime;
        public int bankId;
        public String account;
        public String name;
        public String transferNumber;
    }

    /** A bank card bound by a user. */
    public static class BankBind extends Owned {
        public int id;
        public int bankId;
        public String bankName;
        public String bankBranch;
        public String name;
        public String bankAccount;
        public String city;
        public String phone;
    }

    /** A withdrawal: type 1 to Alipay, 2 to a card; status 1 under review, 2 paid out, 3 refused. */
    public static class CashLog extends Owned {
        public int id;
        public int type;
        public String account;
        public BigDecimal cashCost;
        public int status = 1;
        public long createTime;
        public long updateTime;
    }

    /** the company account that bank transfers go to */
    public String collectionBank = "中国工商银行诸暨支行";
    public String collectionAccount = "1211 0200 0902 4567 890";
    public String collectionCompany = "诸暨香榧农业发展有限公司";

    public final List<Bank> banks = new ArrayList<>();
    public final List<Cost> costs = new ArrayList<>();
    public final List<RechargeOrder> orders = new ArrayList<>();
    public final List<BankBind> bankBinds = new ArrayList<>();
    public final List<CashLog> cashLogs = new ArrayList<>();
    /** the user id of each transfer number /collection/get handed out and no order has used yet */
    public final Map<String, Integer> transferNumbers = new LinkedHashMap<>();
    private int transfers;

    WalletRoutes(Backend backend) {
        this.backend = backend;
        String[] names = {"中国工商银行", "中国农业银行", "中国银行", "中国建设银行", "交通银行", "招商银行", "中国邮政储蓄银行"};
        for (String name : names) {
            banks.add(new Bank(banks.size() + 1, name));
        }
        String[][] amounts = {{"50", "100", "200", "500", "1000", "2000"}, {"30", "60", "100", "300", "600", "1000"},
                {"1000", "5000", "10000", "50000"}};
        for (int type = 1; type <= 3; type++) {
            for (String amount : amounts[type - 1]) {
                costs.add(new Cost(costs.size() + 1, type, amount));
            }
        }
        addRoutes();
    }

    private void addRoutes() {
        backend.route("/rechargeCost/list", r -> {
            List<Cost> ofType = new ArrayList<>();
            for (Cost cost : costs) {
                if (String.valueOf(cost.type).equals(r.param("type"))) {
                    ofType.add(cost);
                }
            }
            return Backend.Rows.page(ofType, r);
        });
        backend.route("/rechargeOrder/getPayParam", r -> {
            Store.User user = r.user();
            int payType = r.intParam("payType", 0);
            if (payType != 1 && payType != 2) {
                throw new Backend.ApiError("支付方式错误");
            }
            Cost cost = cost(r.intParam("rechargeId", 0), payType);
            RechargeOrder order = order(user, cost);
            orders.add(order);
            return payType == 1 ? alipayOrderInfo(order) : wechatPayParams(order);
        });
        backend.route("/rechargeOrder/list", r -> Backend.Rows.page(mine(orders, r.user()), r));
        backend.route("/collection/get", r -> {
            Store.User user = r.user();
            String number = "ZZ" + System.currentTimeMillis() % 100000000 + String.format("%03d", ++transfers % 1000);
            transferNumbers.put(number, user.id);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("bank", collectionBank);
            data.put("account", collectionAccount);
            data.put("company", collectionCompany);
            data.put("tranNumber", number);
            return data;
        });
        backend.route("/rechargeOrder/payByBalance", r -> {
            Store.User user = r.user();
            Cost cost = cost(r.intParam("rechargeId", 0), 3);
            Bank bank = bank(r.intParam("bankId", 0));
            String account = r.required("account", "请输入账号");
            String name = r.required("name", "请输入付款人姓名");
            String number = r.param("transferNumber");
            Integer owner = transferNumbers.get(number);
            if (owner == null || owner != user.id) {
                throw new Backend.ApiError("汇款编号无效");
            }
            transferNumbers.remove(number);
            RechargeOrder order = order(user, cost);
            order.payStatus = 4;
            order.bankId = bank.id;
            order.account = account;
            order.name = name;
            order.transferNumber = number;
            orders.add(order);
            return null;
        });
        backend.route("/bank/list", r -> Backend.Rows.page(banks, r));
        backend.route("/bankBind/sendMessage", r -> {
            backend.sendSms("bankBind", mobile(r));
            return null;
        });
        backend.route("/bankBind/create", r -> {
            Store.User user = r.user();
            Bank bank = bank(r.intParam("bankId", 0));
            String branch = r.required("bankBranch", "请填写开户支行名称");
            String name = r.required("name", "请填写开户姓名");
            String account = r.required("bankAccount", "请填写银行卡号");
            if (!account.matches("\\d{12,19}")) {
                throw new Backend.ApiError("银行卡号格式错误");
            }
            String city = r.required("city", "请填写开户城市");
            String phone = mobile(r);
            backend.checkSms("bankBind", phone, r.param("code"));
            for (BankBind bind : mine(bankBinds, user)) {
                if (bind.bankAccount.equals(account)) {
                    throw new Backend.ApiError("该银行卡已绑定");
                }
            }
            BankBind bind = new BankBind();
            bind.id = bankBinds.size() + 1;
            bind.userId = user.id;
            bind.bankId = bank.id;
            bind.bankName = bank.name;
            bind.bankBranch = branch;
            bind.name = name;
            bind.bankAccount = account;
            bind.city = city;
            bind.phone = phone;
            bankBinds.add(bind);
            return null;
        });
        backend.route("/bankBind/list", r -> Backend.Rows.page(mine(bankBinds, r.user()), r));
        backend.route("/cashLog/quota", r -> quota(r.user()));
        backend.route("/cashLog/create", r -> {
            Store.User user = r.user();
            int type = r.intParam("type", 0);
            String account = r.required("account", type == 2 ? "请选择银行" : "请输入支付宝账号");
            if (type == 1) {
                if (user.alipay == null || user.alipay.isEmpty()) {
                    throw new Backend.ApiError("请先绑定支付宝");
                }
                if (!user.alipay.equals(account)) {
                    throw new Backend.ApiError("支付宝账号与绑定的不一致");
                }
            } else if (type == 2) {
                BankBind card = null;
                for (BankBind bind : mine(bankBinds, user)) {
                    if (String.valueOf(bind.id).equals(account)) {
                        card = bind;
                    }
                }
                if (card == null) {
                    throw new Backend.ApiError("银行卡不存在");
                }
            } else {
                throw new Backend.ApiError("提现方式错误");
            }
            BigDecimal amount;
            try {
                amount = new BigDecimal(r.required("cashCost", "请输入提现金额"));
            } catch (NumberFormatException e) {
                throw new Backend.ApiError("提现金额格式错误");
            }
            if (amount.signum() <= 0 || amount.scale() > 2) {
                throw new Backend.ApiError("提现金额格式错误");
            }
            if (amount.compareTo(quota(user)) > 0) {
                throw new Backend.ApiError("提现金额超过可提现额度");
            }
            // the amount is held from the balance while the request is reviewed
            user.moneyBalance = user.moneyBalance.subtract(amount);
            CashLog log = new CashLog();
            log.id = cashLogs.size() + 1;
            log.userId = user.id;
            log.type = type;
            log.account = account;
            log.cashCost = amount;
            log.createTime = System.currentTimeMillis();
            log.updateTime = log.createTime;
            cashLogs.add(log);
            return null;
        });
        backend.route("/cashLog/list", r -> Backend.Rows.page(mine(cashLogs, r.user()), r));
    }

    /** What the user may withdraw: the balance not already held. */
    private BigDecimal quota(Store.User user) {
        return user.moneyBalance.max(BigDecimal.ZERO);
    }

    private Cost cost(int id, int type) {
        for (Cost cost : costs) {
            if (cost.id == id && cost.type == type) {
                return cost;
            }
        }
        throw new Backend.ApiError("请选择充值金额");
    }

    private Bank bank(int id) {
        for (Bank bank : banks) {
            if (bank.id == id) {
                return bank;
            }
        }
        throw new Backend.ApiError("请选择银行");
    }

    private static String mobile(Backend.Request r) {
        String phone = r.required("phone", "请填写手机号");
        if (!phone.matches("1\\d{10}")) {
            throw new Backend.ApiError("手机号格式错误");
        }
        return phone;
    }

    private RechargeOrder order(Store.User user, Cost cost) {
        RechargeOrder order = new RechargeOrder();
        order.id = orders.size() + 1;
        order.orderNo = "CZ" + System.currentTimeMillis() + order.id;
        order.userId = user.id;
        order.rechargeId = cost.id;
        order.payType = cost.type;
        order.cost = cost.cost;
        order.payStatus = 1;
        order.payTime = System.currentTimeMillis();
        return order;
    }

    /** The rows of one user, newest first. */
    private static <T extends Owned> List<T> mine(List<T> all, Store.User user) {
        List<T> rows = new ArrayList<>();
        for (T row : all) {
            if (row.userId == user.id) {
                rows.add(row);
            }
        }
        Collections.reverse(rows);
        return rows;
    }

    /** The order string the Alipay app is handed: the order's fields and a digest standing in for the RSA signature. */
    private static String alipayOrderInfo(RechargeOrder order) {
        String content = "app_id=2021000000000000&biz_content={\"out_trade_no\":\"" + order.orderNo
                + "\",\"total_amount\":\"" + order.cost.toPlainString() + "\",\"subject\":\"余额充值\"}"
                + "&method=alipay.trade.app.pay&sign_type=RSA2";
        // Alipay expects URL-encoded values and a Base64 RSA2 sign; here the values go unencoded
        // and the sign is lowercase hex.
        return content + "&sign=" + digest(content);
    }

    /** The parameters the WeChat app is handed (the JSON Tools.app_wxpay reads). */
    private static String wechatPayParams(RechargeOrder order) {
        String timestamp = String.valueOf(order.payTime / 1000);
        // WeChat Pay issues the prepay id from its unified order call; here it is derived locally
        // from a digest of the order number.
        String prepayId = "wx" + digest(order.orderNo).substring(0, 30);
        String nonce = digest(order.orderNo + timestamp).substring(0, 32);
        String content = "appid=wx0000000000000000&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=1500000000&prepayid="
                + prepayId + "&timestamp=" + timestamp;
        return "{\"appid\":\"wx0000000000000000\",\"partnerid\":\"1500000000\",\"prepayid\":\"" + prepayId
                + "\",\"package\":\"Sign=WXPay\",\"noncestr\":\"" + nonce + "\",\"timestamp\":\"" + timestamp
                + "\",\"sign\":\"" + digest(content).substring(0, 32).toUpperCase() + "\"}";
    }

    private static String digest(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
