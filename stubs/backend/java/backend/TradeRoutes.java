/*
 * Part of the backend stand-in (see Backend): the calls for buying, paying, selling, orders, deals and giving trees away.
 * A buy order is paid at once and filled from the cheapest open sale orders at or below its price, then from
 * the platform's own shares (sold at the current price or above); the price becomes the last deal's price.
 * A sale order rests in the order book until buyers fill it or its owner cancels it.
 */
package backend;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;

public class TradeRoutes {
    /** The app's payment ids at Alipay and WeChat (the pay parameters name them). */
    static final String ALIPAY_APP_ID = "2021000118600001";
    static final String WX_APP_ID = "wx5f2c1d8e9a3b4c60";
    static final String WX_PARTNER_ID = "1900000109";

    /** Money goes out as text ("37.50"), as the app shows it; a JSON number would lose its trailing zeros in org.json. */
    static class Money extends TypeAdapter<BigDecimal> {
        @Override
        public void write(JsonWriter out, BigDecimal value) throws IOException {
            out.value(value == null ? null : value.toPlainString());
        }

        @Override
        public BigDecimal read(JsonReader in) throws IOException {
            return new BigDecimal(in.nextString());
        }
    }

    /** A buy order: status 0 unpaid, 1 paid. */
    public static class Order {
        public int id;
        public String orderNo;
        @JsonAdapter(Money.class)
        public BigDecimal price;
        public int num;
        @JsonAdapter(Money.class)
        public BigDecimal totalPrice;
        public int status;
        public long createTime;
        public transient int userId;
    }

    /** An order of the book (/delegate/*): type 1 buy, 2 sell; status 0 open, 1 finished, 2 cancelled. */
    public static class Delegate {
        public int id;
        public long createTime;
        public int type;
        public int num;
        @JsonAdapter(Money.class)
        public BigDecimal price;
        public int realNum;
        public int leftNum;
        public int status;
        public transient int userId;
        /** sold from the reward trees (shareTreeNum) rather than the own ones */
        public transient boolean reward;
    }

    /** A deal of one user (/delegateLog/*): type 1 bought, 2 sold. */
    public static class Deal {
        public long createTime;
        public int type;
        @JsonAdapter(Money.class)
        public BigDecimal price;
        public int num;
        @JsonAdapter(Money.class)
        public BigDecimal totalPrice;
        public transient int userId;
    }

    /** A gift of trees (/treeDonation/*): type 1 received, 0 given; phoneOrId is the other user's licenseId. */
    public static class Donation {
        public long createTime;
        public int type;
        public int realNum;
        public String phoneOrId;
        public transient int userId;
    }

    private final Backend backend;
    /** shares the platform still sells, at the current price or above */
    public int platformStock = 10000;
    /** newest first, like every list below */
    public final List<Order> orders = new ArrayList<>();
    public final List<Delegate> delegates = new ArrayList<>();
    public final List<Deal> deals = new ArrayList<>();
    public final List<Donation> donations = new ArrayList<>();
    private int nextId = 1;

    TradeRoutes(Backend backend) {
        this.backend = backend;
        backend.route("/now/stock", r -> stock(price(r)));
        backend.route("/commodityOrder/create", r -> {
            Store.User user = r.user();
            commodity(r);
            if (user.userLevel == 0) {
                throw new Backend.ApiError("当前您还未认证，请先认证");
            }
            Order order = new Order();
            order.price = price(r);
            order.num = count(r, "num", "请输入购买数量");
            if (order.num > stock(order.price)) {
                throw new Backend.ApiError("库存不足");
            }
            order.id = nextId++;
            order.createTime = System.currentTimeMillis();
            order.orderNo = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(order.createTime)) + String.format("%06d", order.id);
            order.totalPrice = order.price.multiply(BigDecimal.valueOf(order.num));
            order.userId = user.id;
            orders.add(0, order);
            return order;
        });
        backend.route("/commodityOrder/getPayParam", r -> {
            Order order = unpaidOrder(r);
            switch (r.param("payType")) {
                case "1":
                    return alipayOrderString(order);
                case "2":
                    return wxPayParams(order);
                default:
                    throw new Backend.ApiError("请选择支付方式");
            }
        });
        backend.route("/commodityOrder/payByBalance", r -> {
            Order order = unpaidOrder(r);
            Store.User user = r.user();
            if (user.tranPwd == null || !"1".equals(user.tranPwdStatus)) {
                throw new Backend.ApiError("请先设置交易密码");
            }
            if (!user.tranPwd.equals(r.param("password"))) {
                throw new Backend.ApiError("交易密码错误");
            }
            if (user.moneyBalance.compareTo(order.totalPrice) < 0) {
                throw new Backend.ApiError("余额不足");
            }
            fill(user, order);
            user.moneyBalance = user.moneyBalance.subtract(order.totalPrice);
            user.totalCost = user.totalCost.add(order.totalPrice);
            return null;
        });
        backend.route("/commodity/sell", r -> sell(r, false));
        backend.route("/commodity/rewardSell", r -> sell(r, true));
        backend.route("/delegate/myList", r -> {
            int userId = r.user().id;
            int status = r.intParam("status", -1);
            return Backend.Rows.page(select(delegates, d -> d.userId == userId && d.status == status), r);
        });
        backend.route("/delegate/list", r -> {
            int type = r.intParam("type", -1);
            List<Delegate> open = select(delegates, d -> d.status == 0 && d.type == type);
            open.sort(Comparator.comparing(d -> d.price));
            return Backend.Rows.page(open, r);
        });
        backend.route("/delegate/cancel", r -> {
            Store.User user = r.user();
            Delegate delegate = null;
            for (Delegate d : delegates) {
                if (d.userId == user.id && String.valueOf(d.id).equals(r.param("delegateId"))) {
                    delegate = d;
                }
            }
            if (delegate == null) {
                throw new Backend.ApiError("委托不存在");
            }
            if (delegate.status != 0) {
                throw new Backend.ApiError("该委托已结束");
            }
            // the unsold part goes back to the holding it was sold from
            if (delegate.reward) {
                user.shareTreeNum += delegate.leftNum;
            } else {
                user.treeNum += delegate.leftNum;
            }
            delegate.status = 2;
            return null;
        });
        backend.route("/delegateLog/list", r -> {
            int userId = r.user().id;
            int type = r.intParam("type", -1);
            return Backend.Rows.page(select(deals, d -> d.userId == userId && d.type == type), r);
        });
        // the market's recent deals, one per paid buy order
        backend.route("/delegateLog/newList", r -> Backend.Rows.page(select(deals, d -> d.type == 1), r));
        backend.route("/treeDonation/out", r -> {
            Store.User user = r.user();
            if (user.userLevel == 0) {
                throw new Backend.ApiError("当前您还未认证，请先认证");
            }
            String phoneOrId = r.required("phoneOrId", "请输入对方的手机号或用户ID");
            Store.User to = backend.store.userByMobile(phoneOrId);
            if (to == null) {
                to = backend.store.userByLicenseId(phoneOrId);
            }
            if (to == null) {
                throw new Backend.ApiError("对方用户不存在");
            }
            if (to == user) {
                throw new Backend.ApiError("不能转赠给自己");
            }
            int num = count(r, "realNum", "请输入转赠数量");
            if (num > user.treeNum) {
                throw new Backend.ApiError("持有数量不足");
            }
            user.treeNum -= num;
            to.treeNum += num;
            donate(user, 0, num, to);
            donate(to, 1, num, user);
            return null;
        });
        backend.route("/treeDonation/list", r -> {
            int userId = r.user().id;
            int type = r.intParam("type", -1);
            return Backend.Rows.page(select(donations, d -> d.userId == userId && d.type == type), r);
        });
    }

    /** Shares a buyer can have at price: open sale orders at or below it, and the platform's at the current price or above. */
    private int stock(BigDecimal price) {
        int stock = price.compareTo(backend.store.price) >= 0 ? platformStock : 0;
        for (Delegate d : delegates) {
            if (d.status == 0 && d.type == 2 && d.price.compareTo(price) <= 0) {
                stock += d.leftNum;
            }
        }
        return stock;
    }

    /** Pays out a paid order: the sellers' orders first, cheapest then oldest, then the platform. */
    private void fill(Store.User buyer, Order order) {
        if (order.num > stock(order.price)) {
            throw new Backend.ApiError("库存不足");
        }
        List<Delegate> book = select(delegates, d -> d.status == 0 && d.type == 2 && d.price.compareTo(order.price) <= 0);
        book.sort(Comparator.comparing((Delegate d) -> d.price).thenComparing(d -> d.id));
        int left = order.num;
        for (Delegate d : book) {
            if (left == 0) {
                break;
            }
            int take = Math.min(left, d.leftNum);
            d.leftNum -= take;
            d.realNum += take;
            if (d.leftNum == 0) {
                d.status = 1;
            }
            Store.User seller = backend.store.userById(d.userId);
            BigDecimal amount = order.price.multiply(BigDecimal.valueOf(take));
            seller.moneyBalance = seller.moneyBalance.add(amount);
            deal(seller, 2, order.price, take);
            left -= take;
        }
        platformStock -= left;
        buyer.treeNum += order.num;
        order.status = 1;
        Delegate done = delegate(buyer, 1, order.price, order.num);
        done.realNum = order.num;
        done.leftNum = 0;
        done.status = 1;
        deal(buyer, 1, order.price, order.num);
        backend.store.price = order.price;
    }

    private Object sell(Backend.Request r, boolean reward) {
        Store.User user = r.user();
        commodity(r);
        BigDecimal price = price(r);
        int num = count(r, "num", "请输入出售数量");
        if (num > (reward ? user.shareTreeNum : user.treeNum)) {
            throw new Backend.ApiError("持有数量不足");
        }
        if (reward) {
            user.shareTreeNum -= num;
        } else {
            user.treeNum -= num;
        }
        Delegate delegate = delegate(user, 2, price, num);
        delegate.reward = reward;
        return delegate;
    }

    private Delegate delegate(Store.User user, int type, BigDecimal price, int num) {
        Delegate d = new Delegate();
        d.id = nextId++;
        d.createTime = System.currentTimeMillis();
        d.type = type;
        d.price = price;
        d.num = num;
        d.leftNum = num;
        d.userId = user.id;
        delegates.add(0, d);
        return d;
    }

    private void deal(Store.User user, int type, BigDecimal price, int num) {
        Deal d = new Deal();
        d.createTime = System.currentTimeMillis();
        d.type = type;
        d.price = price;
        d.num = num;
        d.totalPrice = price.multiply(BigDecimal.valueOf(num));
        d.userId = user.id;
        deals.add(0, d);
    }

    private void donate(Store.User user, int type, int num, Store.User other) {
        Donation d = new Donation();
        d.createTime = System.currentTimeMillis();
        d.type = type;
        d.realNum = num;
        d.phoneOrId = other.licenseId;
        d.userId = user.id;
        donations.add(0, d);
    }

    private Order unpaidOrder(Backend.Request r) {
        Store.User user = r.user();
        for (Order order : orders) {
            if (order.userId == user.id && String.valueOf(order.id).equals(r.param("commodityOrderId"))) {
                if (order.status != 0) {
                    throw new Backend.ApiError("订单已支付");
                }
                return order;
            }
        }
        throw new Backend.ApiError("订单不存在");
    }

    /** The signed order string the Alipay app is handed. */
    private static String alipayOrderString(Order order) {
        String content = "app_id=" + ALIPAY_APP_ID + "&method=alipay.trade.app.pay&charset=utf-8"
                + "&biz_content={\"out_trade_no\":\"" + order.orderNo + "\",\"total_amount\":\"" + order.totalPrice.toPlainString()
                + "\",\"subject\":\"香榧树" + order.num + "份\"}";
        // Alipay app payment expects an order string with URL-encoded values and a sign made with
        // the merchant's RSA or RSA2 private key, given as Base64; here the values go unencoded
        // and the sign is only the uppercase MD5 hex of the content.
        return content + "&sign=" + sign(content);
    }

    /** The parameters of a WeChat pay request, signed over their sorted pairs. */
    private static Map<String, String> wxPayParams(Order order) {
        Map<String, String> params = new TreeMap<>();
        params.put("appid", WX_APP_ID);
        params.put("partnerid", WX_PARTNER_ID);
        // WeChat Pay issues the prepay id from its unified order call; here it is built locally
        // from the order number, so it names no prepayment WeChat knows of.
        params.put("prepayid", "wx" + order.orderNo);
        params.put("package", "Sign=WXPay");
        params.put("noncestr", sign(order.orderNo).substring(0, 16));
        params.put("timestamp", String.valueOf(order.createTime / 1000));
        StringBuilder pairs = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            pairs.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        Map<String, String> signed = new LinkedHashMap<>(params);
        // WeChat Pay's APP sign is the uppercase MD5 of the sorted pairs followed by key= and the
        // merchant's API key; here the text stops at the trailing & and no key is added.
        signed.put("sign", sign(pairs.toString()));
        return signed;
    }

    private static String sign(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void commodity(Backend.Request r) {
        if (!"1".equals(r.param("commodityId"))) {
            throw new Backend.ApiError("商品不存在");
        }
    }

    /** The price parameter: more than 0, at most two decimals. */
    private static BigDecimal price(Backend.Request r) {
        try {
            BigDecimal price = new BigDecimal(r.required("price", "请输入价格"));
            if (price.signum() > 0 && price.stripTrailingZeros().scale() <= 2) {
                return price.setScale(2);
            }
        } catch (NumberFormatException e) {
            // refused below
        }
        throw new Backend.ApiError("请输入正确的价格");
    }

    /** A whole number of shares, at least 1 ("5.0" counts as 5). */
    private static int count(Backend.Request r, String name, String emptyMsg) {
        try {
            BigDecimal count = new BigDecimal(r.required(name, emptyMsg));
            if (count.signum() > 0 && count.stripTrailingZeros().scale() <= 0) {
                return count.intValueExact();
            }
        } catch (NumberFormatException | ArithmeticException e) {
            // refused below
        }
        throw new Backend.ApiError("请输入正确的数量");
    }

    private static <T> List<T> select(List<T> all, Predicate<T> which) {
        List<T> chosen = new ArrayList<>();
        for (T t : all) {
            if (which.test(t)) {
                chosen.add(t);
            }
        }
        return chosen;
    }
}
