/*
 * Stand-in for the platform's own server (not here to be had): the JDK's HTTP server on
 * 127.0.0.1 and a free port, answering each request the app makes from the request itself.
 * Balances start at 0 (the billing side answers unpaid) and change only through credit or a
 * deduction; orders and events are kept as received. use() points the app's settings at it.
 */
package platformserver;

import com.lanvelor.fnsdk.core.SsjjFNLogManager;
import com.lanvelor.fnsdk.platform.FNConfigYYB;
import com.lanvelor.fnsdk.platform.FNFreePwdLogin;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class PlatformServer implements HttpHandler {

    private final HttpServer mServer;
    private final Map<String, Double> mBalances = new HashMap<String, Double>();
    /** The key of the keyless-login signature. */
    public volatile String appKey;
    /** The real-name notice config's "open". */
    public volatile int noticeOpen;
    public final List<Map<String, String>> orders = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    public final List<Map<String, String>> events = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    public final List<Map<String, String>> payRequests = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    public PlatformServer(String appKey) throws Exception {
        this.appKey = appKey;
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", this);
        mServer.setExecutor(Executors.newCachedThreadPool());
        mServer.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + path;
    }

    /**
     * Points the app at this server: the pay notify, the event log and order registration, the
     * keyless login, and (as the HTTP proxy) the notice config's literal address.
     */
    public PlatformServer use() throws Exception {
        FNConfigYYB.notifyUrl = url("/fnsdk/yyb_dj/pay.php");
        SsjjFNLogManager.logUrl = url("/fnsdk/api/event_log.php");
        SsjjFNLogManager.orderUrl = url("/fnsdk/api/create_order.php");
        Field serverUrl = FNFreePwdLogin.class.getDeclaredField("SERVER_URL");
        serverUrl.setAccessible(true);
        serverUrl.set(null, url("/sdk/api/login_keyless.php"));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + mServer.getAddress().getPort());
        return this;
    }

    public void stop() {
        mServer.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    public synchronized void credit(String openid, double amount) {
        mBalances.put(openid, balance(openid) + amount);
    }

    public synchronized double balance(String openid) {
        Double balance = mBalances.get(openid);
        return balance == null ? 0 : balance;
    }

    private static Map<String, String> parse(String query, Map<String, String> into) throws Exception {
        if (query != null && query.length() > 0) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                into.put(URLDecoder.decode(key, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return into;
    }

    private static boolean missing(Map<String, String> p, String... keys) {
        for (String key : keys) {
            if (p.get(key) == null || p.get(key).length() == 0) {
                return true;
            }
        }
        return false;
    }

    private static String md5(String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
            sb.append(Integer.toHexString((b & 0xff) | 0x100).substring(1));
        }
        return sb.toString();
    }

    @Override
    public void handle(HttpExchange exchange) {
        try {
            Map<String, String> p = parse(exchange.getRequestURI().getRawQuery(), new HashMap<String, String>());
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
            parse(body.toString("UTF-8"), p);
            String path = exchange.getRequestURI().getPath();
            JSONObject answer = new JSONObject();
            if (path.endsWith("/realname_notice_cfg.php")) {
                answer.put("open", noticeOpen);
            } else if (path.endsWith("/login_keyless.php")) {
                keyless(p, answer);
            } else if (path.endsWith("/create_order.php")) {
                orders.add(p);
                answer.put("ret", missing(p, "orderId") ? -1 : 0);
            } else if (path.endsWith("/event_log.php")) {
                events.add(p);
                answer.put("ret", 0);
            } else if (path.endsWith("/pay.php")) {
                pay(p, answer);
                payRequests.add(p);
            } else {
                answer.put("ret", -1).put("msg", "no such path: " + path);
            }
            byte[] out = answer.toString().getBytes("UTF-8");
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, out.length);
            OutputStream os = exchange.getResponseBody();
            os.write(out);
            os.close();
        } catch (Exception e) {
            e.printStackTrace();
            exchange.close();
        }
    }

    private void keyless(Map<String, String> p, JSONObject answer) throws Exception {
        if (missing(p, "action", "code", "qq", "fngid", "fnpid", "user", "time", "sign")) {
            answer.put("ret", -1).put("msg", "参数缺失");
            return;
        }
        String sign = md5(p.get("fngid") + p.get("fnpid") + p.get("action") + p.get("code") + p.get("qq") + p.get("time") + appKey);
        if (sign.equals(p.get("sign"))) {
            answer.put("ret", 1);
        } else {
            answer.put("ret", 0).put("msg", "签名错误");
        }
    }

    protected synchronized void pay(Map<String, String> p, JSONObject answer) throws Exception {
        String type = p.get("type");
        String openid = p.get("openid");
        if ("query".equals(type) && !missing(p, "openid")) {
            answer.put("ret", 0).put("data", new JSONObject().put("balance", String.valueOf(balance(openid))));
        } else if (("normal".equals(type) || "supply".equals(type)) && !missing(p, "openid", "rmbCount", "orderId")) {
            double money = Double.parseDouble(p.get("rmbCount"));
            if (balance(openid) >= money) {
                mBalances.put(openid, balance(openid) - money);
                answer.put("ret", 0);
            } else {
                answer.put("ret", 1).put("msg", "余额不足");
            }
        } else if ("buy".equals(type) && !missing(p, "openid", "payitem")) {
            String token = md5(openid + p.get("payitem") + System.nanoTime());
            answer.put("ret", "0").put("url_params", "/v1/r/1/goods?token_id=" + token).put("token", token)
                    .put("attach", p.get("payitem"));
        } else {
            answer.put("ret", -1).put("msg", "参数错误");
        }
    }
}
