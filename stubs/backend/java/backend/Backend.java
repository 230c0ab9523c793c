/*
 * Backend stand-in: the app's server (RequestApi.BaseUrl) can't be had, so this small HTTP server
 * answers the calls the app makes, from real state kept in Store. It answers the envelope that
 * MyHttpUtils reads: {code:0, msg, data} or, for lists, {code:0, msg, rows, total}; {code:-1, msg}
 * when a call is refused; {code:1001} for an unknown token. It also stands in for the SMS gateway
 * (each code it sends is logged), serves the H5 pages the app loads and the images uploaded to it.
 * Run by the tests and by the start command; the app finds it through the jinglingu.baseUrl setting.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class Backend {
    public static final String CONTEXT = "/jinglingu";
    private static Backend instance;

    public interface Route {
        Object handle(Request request);
    }

    /** A refused call: code -1 with a message, or 1001 for an unknown token. */
    public static class ApiError extends RuntimeException {
        final int code;

        public ApiError(int code, String msg) {
            super(msg);
            this.code = code;
        }

        public ApiError(String msg) {
            this(-1, msg);
        }
    }

    /** A list answer: rows and total at the top level. */
    public static class Rows {
        final List<?> rows;
        final int total;

        public Rows(List<?> rows, int total) {
            this.rows = rows;
            this.total = total;
        }

        /** One page (pageNo counting from 1) of all rows. */
        public static Rows page(List<?> all, Request request) {
            int pageNo = Math.max(1, request.intParam("pageNo", 1));
            int pageSize = Math.max(1, request.intParam("pageSize", 20));
            int from = Math.min(all.size(), (pageNo - 1) * pageSize);
            return new Rows(new ArrayList<>(all.subList(from, Math.min(all.size(), from + pageSize))), all.size());
        }
    }

    public class Request {
        public final String path;
        public final Map<String, String> params;
        public final byte[] file;

        Request(String path, Map<String, String> params, byte[] file) {
            this.path = path;
            this.params = params;
            this.file = file;
        }

        public String param(String name) {
            String value = params.get(name);
            return value == null ? "" : value.trim();
        }

        /** A parameter that must not be empty. */
        public String required(String name, String msg) {
            String value = param(name);
            if (value.isEmpty()) {
                throw new ApiError(msg);
            }
            return value;
        }

        public int intParam(String name, int defaultValue) {
            try {
                return Integer.parseInt(param(name));
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }

        /** The user the token belongs to. */
        public Store.User user() {
            Store.User user = store.userByToken(param("token"));
            if (user == null) {
                throw new ApiError(1001, "登录已失效，请重新登录");
            }
            return user;
        }
    }

    public Store store = new Store();
    /** each call received: its path and parameters */
    public final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    /** the calls of each area, with the state they keep */
    public AccountRoutes account;
    public TradeRoutes trade;
    public WalletRoutes wallet;
    public VerifyRoutes verify;
    public MineRoutes mine;
    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final Random random = new Random();
    private HttpServer server;

    public Backend() {
        addRoutes();
    }

    private void addRoutes() {
        route("/user/login", new Route() {
            @Override
            public Object handle(Request r) {
                Store.User user = store.userByMobile(r.param("mobile"));
                if (user == null || !user.password.equals(r.param("password"))) {
                    throw new ApiError("手机号或密码错误");
                }
                user.token = UUID.randomUUID().toString();
                return user.token;
            }
        });
        route("/user/get", new Route() {
            @Override
            public Object handle(Request r) {
                return mine.newDay(r.user());
            }
        });
        route("/commodity/index", new Route() {
            @Override
            public Object handle(Request r) {
                Map<String, Object> product = new LinkedHashMap<>();
                product.put("id", 1);
                product.put("name", "香榧树");
                // the stand-in has no product photos: the app shows its own placeholder
                product.put("img", "");
                product.put("origin", "浙江诸暨");
                product.put("age", "15");
                return new Rows(Collections.singletonList(product), 1);
            }
        });
        route("/now/price", new Route() {
            @Override
            public Object handle(Request r) {
                return store.price.toPlainString();
            }
        });
        route("/servicePhone/get", new Route() {
            @Override
            public Object handle(Request r) {
                return Collections.singletonMap("phone", store.servicePhone);
            }
        });
        route("/config/ratio", new Route() {
            @Override
            public Object handle(Request r) {
                Map<String, Object> ratio = new LinkedHashMap<>();
                ratio.put("rewardTree", store.rewardTree);
                ratio.put("rewardEnergy", store.rewardEnergy);
                return ratio;
            }
        });
        route("/file/upload", new Route() {
            @Override
            public Object handle(Request r) {
                if (r.file == null || r.file.length == 0) {
                    throw new ApiError("请选择图片");
                }
                String name = (store.files.size() + 1) + ".jpg";
                store.files.put(name, r.file);
                return baseUrl() + "/file/" + name;
            }
        });
        account = new AccountRoutes(this);
        trade = new TradeRoutes(this);
        wallet = new WalletRoutes(this);
        verify = new VerifyRoutes(this);
        mine = new MineRoutes(this);
    }

    /** Forgets all state: a new store, no calls. */
    public synchronized void reset() {
        synchronized (store) {
            store = new Store();
            calls.clear();
            routes.clear();
            addRoutes();
        }
    }

    public void route(String path, Route route) {
        routes.put(path, route);
    }

    /** The next call of path is refused with msg; the calls after it are answered as before. */
    public void failOnce(String path, String msg) {
        Route route = routes.get(path);
        AtomicBoolean failed = new AtomicBoolean();
        routes.put(path, r -> {
            if (!failed.getAndSet(true)) {
                throw new ApiError(msg);
            }
            return route.handle(r);
        });
    }

    /** The one server of this JVM, started on a free port of this machine; jinglingu.baseUrl points at it. */
    public static synchronized Backend get() {
        if (instance == null) {
            instance = new Backend();
            instance.start(0);
            System.setProperty("jinglingu.baseUrl", instance.baseUrl());
        }
        return instance;
    }

    public void start(int port) {
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        server.createContext(CONTEXT, exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                e.printStackTrace();
                exchange.sendResponseHeaders(500, -1);
            } finally {
                exchange.close();
            }
        });
        server.setExecutor(Executors.newFixedThreadPool(4, runnable -> {
            Thread thread = new Thread(runnable, "backend");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
    }

    /** Whether url names an image uploaded to this server through /file/upload. */
    public boolean isUploaded(String url) {
        String prefix = baseUrl() + "/file/";
        return url.startsWith(prefix) && store.files.containsKey(url.substring(prefix.length()));
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + CONTEXT;
    }

    /** A six-digit code "sent" by SMS to mobile for purpose; the stand-in logs it instead. */
    public String sendSms(String purpose, String mobile) {
        String code = String.format("%06d", random.nextInt(1000000));
        store.smsCodes.put(purpose + ":" + mobile, code);
        System.out.println("[backend] SMS to " + mobile + " (" + purpose + "): " + code);
        return code;
    }

    /** Refuses a code other than the last one sent to mobile for purpose; a code is used once. */
    public void checkSms(String purpose, String mobile, String code) {
        String sent = store.smsCodes.get(purpose + ":" + mobile);
        if (sent == null || !sent.equals(code)) {
            throw new ApiError("验证码错误");
        }
        store.smsCodes.remove(purpose + ":" + mobile);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(CONTEXT.length());
        if (path.startsWith("/web/page/")) {
            send(exchange, 200, "text/html; charset=utf-8", Pages.page(path.substring("/web/page/".length())).getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (path.startsWith("/file/") && "GET".equals(exchange.getRequestMethod())) {
            byte[] image;
            synchronized (store) {
                image = store.files.get(path.substring("/file/".length()));
            }
            if (image == null) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                send(exchange, 200, "image/jpeg", image);
            }
            return;
        }
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        Map<String, String> params = new LinkedHashMap<>();
        byte[] file = null;
        if (type != null && type.startsWith("multipart/form-data")) {
            file = Multipart.parse(body, type.substring(type.indexOf("boundary=") + 9), params);
        } else {
            parseForm(new String(body, StandardCharsets.UTF_8), params);
        }
        if (exchange.getRequestURI().getRawQuery() != null) {
            parseForm(exchange.getRequestURI().getRawQuery(), params);
        }
        calls.add(path + " " + params);
        Map<String, Object> answer = new LinkedHashMap<>();
        Route route = routes.get(path);
        if (route == null) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        try {
            Object result;
            synchronized (store) {
                result = route.handle(new Request(path, params, file));
            }
            answer.put("code", 0);
            answer.put("msg", "成功");
            if (result instanceof Rows) {
                answer.put("rows", ((Rows) result).rows);
                answer.put("total", ((Rows) result).total);
            } else {
                answer.put("data", result);
            }
        } catch (ApiError e) {
            answer.put("code", e.code);
            answer.put("msg", e.getMessage());
        }
        send(exchange, 200, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private static void parseForm(String form, Map<String, String> params) {
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            try {
                params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
