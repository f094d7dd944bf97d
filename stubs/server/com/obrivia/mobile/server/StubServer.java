/*
 * Routes each request in handle by path, either to JSON answers built from data.json or to the
 * OSS-style PUT upload and the plain GET download. Orders, issued credentials and uploaded objects
 * live only in memory. Membership is not stored but recomputed from paid orders on each query, and
 * only markPaid sets an order to paid. start must run before getBaseUrl. The socket binds the
 * loopback address alone, so other machines cannot reach it.
 */
package com.obrivia.mobile.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's backends: the user, wallet and wallpaper services (RequestUtils), the update check,
 * the OSS security token / bucket and object store, the phone-segment lookup and plain file downloads.
 * Its data is data.json beside this file; downloadable files are generated from its "files" list at start.
 * Orders are recorded unpaid; only a test's own markPaid call pays one.
 */
public class StubServer {
    private static final String DATA_PATH = "stubs/server/com/obrivia/mobile/server/data.json";

    private final JSONObject data;
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> credentials = new ConcurrentHashMap<>();
    private final List<JSONObject> orders = new ArrayList<>();
    private final Random random = new Random();
    private HttpServer server;
    private ExecutorService executor;

    public StubServer() throws IOException {
        data = JSON.parseObject(new String(Files.readAllBytes(new File(DATA_PATH).toPath()), StandardCharsets.UTF_8));
        for (Object o : data.getJSONArray("files")) {
            JSONObject f = (JSONObject) o;
            files.put(f.getString("path"), makeFile(f));
        }
    }

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public String getBaseUrl() {
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    /** Records the payment of an order (what the payment provider's notice would do). */
    public synchronized boolean markPaid(String orderNo) {
        for (JSONObject order : orders) {
            if (order.getString("orderNo").equals(orderNo) && !"paid".equals(order.getString("status"))) {
                order.put("status", "paid");
                order.put("paidAt", System.currentTimeMillis());
                return true;
            }
        }
        return false;
    }

    public synchronized List<JSONObject> getOrders() {
        List<JSONObject> copy = new ArrayList<>();
        for (JSONObject order : orders) {
            copy.add((JSONObject) order.clone());
        }
        return copy;
    }

    public byte[] getObject(String key) {
        return objects.get(key);
    }

    /** Adds a file to the downloads under /files/path (what the PC client's upload does for syncPCvideo). */
    public void putFile(String path, byte[] body) {
        files.put(path, body);
    }

    // ---- dispatch ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String base = "http://" + ex.getRequestHeaders().getFirst("Host");
            if (path.equals("/author/app-user/userInfo")) {
                JSONObject user = auth(ex, q.get("currentUserId"));
                sendJson(ex, user == null ? refuse(401, "token invalid") : ok(userInfo(user, base)));
            } else if (path.equals("/app/member/lists")) {
                JSONObject user = auth(ex, q.get("userId"));
                sendJson(ex, user == null ? refuse(401, "token invalid") : ok(plans(user)));
            } else if (path.equals("/app/payment/isVipAndOverTime")) {
                JSONObject user = auth(ex, q.get("userId"));
                sendJson(ex, user == null ? refuse(401, "token invalid") : ok(vipState(user)));
            } else if (path.equals("/app/payment/payOrder") && method.equals("POST")) {
                sendJson(ex, payOrder(ex));
            } else if (path.equals("/tApp/assembly/stylePages")) {
                JSONArray all = data.getJSONObject("assemblies").getJSONArray(q.get("assemblyId"));
                sendJson(ex, ok(page(all == null ? new JSONArray() : all, q, base)));
            } else if (path.equals("/tApp/assembly/helpPages")) {
                sendJson(ex, ok(page(data.getJSONArray("help"), q, base)));
            } else if (path.equals("/appWallpaper/ad/getAd")) {
                JSONObject ad = data.getJSONObject("popupAd");
                sendJson(ex, ad == null ? refuse(404, "no ad") : ok(withUrls(ad, base)));
            } else if (path.startsWith("/appWallpaper/ad/getOtherAd")) {
                String slot = path.endsWith("Down") ? "download" : path.endsWith("Assembly") ? "assembly" : "splash";
                Integer type = data.getJSONObject("adTypes").getInteger(slot);
                sendJson(ex, type == null ? refuse(404, "no ad") : ok(type));
            } else if (path.equals("/appWallpaper/ad/getPowerOnPic")) {
                sendJson(ex, ok(absolute(data.getString("powerOnPic"), base)));
            } else if (path.startsWith("/backend/channelApkVersion/lastVersion/")) {
                JSONObject v = data.getJSONObject("versions").getJSONObject(path.substring(path.lastIndexOf('/') + 1));
                JSONObject answer = new JSONObject();
                if (v != null) {
                    answer.put("version_no", v.getString("version_no"));
                    answer.put("url", absolute(v.getString("apk"), base));
                }
                sendJson(ex, v == null ? refuse(404, "no version for this channel") : ok(answer));
            } else if (path.equals("/wallpaper/tAppWallpaper/security_token")) {
                JSONObject user = auth(ex, null);
                sendJson(ex, user == null ? refuse(401, "token invalid") : ok(issueCredential(user, base)));
            } else if (path.equals("/wallpaper/tAppWallpaper/get_bucket")) {
                JSONObject user = auth(ex, null);
                sendJson(ex, user == null ? refuse(401, "token invalid") : ok(bucket()));
            } else if (path.equals("/cc/json/mobile_tel_segment.htm")) {
                send(ex, 200, "text/html; charset=utf-8", phoneSegment(q.get("tel")).getBytes(StandardCharsets.UTF_8));
            } else if (method.equals("PUT")) {
                ossPut(ex, path);
            } else if (method.equals("GET")) {
                download(ex, path);
            } else {
                send(ex, 405, "text/plain", "method not allowed".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            sendJson(ex, refuse(500, String.valueOf(e)));
        } finally {
            ex.close();
        }
    }

    // ---- users, VIP, plans, orders ----

    private JSONObject auth(HttpExchange ex, String userId) {
        String token = ex.getRequestHeaders().getFirst("token");
        for (Object o : data.getJSONArray("users")) {
            JSONObject u = (JSONObject) o;
            if (token != null && token.equals(u.getString("token")) && (userId == null || userId.equals(u.getString("id")))) {
                return u;
            }
        }
        return null;
    }

    private JSONObject userInfo(JSONObject user, String base) {
        JSONObject info = new JSONObject();
        for (String k : new String[]{"id", "nick_name", "sex", "phone"}) {
            info.put(k, user.get(k));
        }
        info.put("icon", absolute(user.getString("icon"), base));
        info.put("isVip", vipUntil(user.getString("id")) > System.currentTimeMillis());
        return info;
    }

    /** Expiry of the user's membership from the paid orders, in order of payment; 0 when none. */
    private synchronized long vipUntil(String userId) {
        List<JSONObject> paid = new ArrayList<>();
        for (JSONObject order : orders) {
            if (order.getString("userId").equals(userId) && "paid".equals(order.getString("status"))) {
                paid.add(order);
            }
        }
        paid.sort((a, b) -> Long.compare(a.getLongValue("paidAt"), b.getLongValue("paidAt")));
        long until = 0;
        for (JSONObject order : paid) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(Math.max(until, order.getLongValue("paidAt")));
            c.add(Calendar.MONTH, plan(order.getString("memberPriceId")).getIntValue("months"));
            until = c.getTimeInMillis();
        }
        return until;
    }

    private JSONObject vipState(JSONObject user) {
        long until = vipUntil(user.getString("id"));
        JSONObject state = new JSONObject();
        state.put("isVip", until > System.currentTimeMillis());
        state.put("overTime", until == 0 ? null : new SimpleDateFormat("yyyy-MM-dd").format(new Date(until)));
        return state;
    }

    private JSONObject plan(String id) {
        for (Object o : data.getJSONArray("plans")) {
            if (((JSONObject) o).getString("id").equals(id)) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    private JSONArray plans(JSONObject user) {
        boolean first = vipUntil(user.getString("id")) == 0;
        JSONArray list = new JSONArray();
        for (Object o : data.getJSONArray("plans")) {
            JSONObject p = (JSONObject) ((JSONObject) o).clone();
            p.remove("months");
            p.put("if_first", first);
            list.add(p);
        }
        return list;
    }

    private JSONObject payOrder(HttpExchange ex) throws Exception {
        JSONObject body = JSON.parseObject(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
        JSONObject user = auth(ex, body == null ? "" : body.getString("buyerUserId"));
        if (user == null) {
            return refuse(401, "token invalid");
        }
        JSONObject plan = plan(body.getString("memberPriceId"));
        if (plan == null) {
            return refuse(400, "no such plan");
        }
        String price = "1".equals(plan.getString("id")) && vipUntil(user.getString("id")) == 0
                ? plan.getString("first_price") : plan.getString("discount_price");
        String amount = body.getString("totalAmount");
        if (amount == null || !amount.matches("\\d+(\\.\\d+)?") || new BigDecimal(amount).compareTo(new BigDecimal(price)) != 0) {
            return refuse(400, "amount does not match the plan price " + price);
        }
        int payType = body.getIntValue("payType");
        if (payType != 1 && payType != 2) {
            return refuse(400, "unknown payType");
        }
        JSONObject order = new JSONObject();
        synchronized (this) {
            order.put("orderNo", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", orders.size() + 1));
            order.put("userId", user.getString("id"));
            order.put("memberPriceId", plan.getString("id"));
            order.put("totalAmount", price);
            order.put("payType", payType);
            order.put("status", "unpaid");
            orders.add(order);
        }
        JSONObject answer = new JSONObject();
        answer.put("pay_data", payType == 1 ? alipayOrder(order, plan) : wxPayFields(order));
        return ok(answer);
    }

    private String alipayOrder(JSONObject order, JSONObject plan) throws Exception {
        JSONObject biz = new JSONObject(true);
        biz.put("out_trade_no", order.getString("orderNo"));
        biz.put("total_amount", order.getString("totalAmount"));
        biz.put("subject", plan.getString("member_type"));
        biz.put("product_code", "QUICK_MSECURITY_PAY");
        String ts = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        // The order string carries no sign or sign_type, unlike a real Alipay app-pay order
        // string, which is signed.
        return "app_id=" + data.getJSONObject("alipay").getString("app_id")
                + "&biz_content=" + URLEncoder.encode(biz.toJSONString(), "UTF-8")
                + "&charset=utf-8&method=alipay.trade.app.pay&timestamp=" + URLEncoder.encode(ts, "UTF-8") + "&version=1.0";
    }

    private JSONObject wxPayFields(JSONObject order) throws Exception {
        JSONObject wx = data.getJSONObject("wxpay");
        TreeMap<String, String> f = new TreeMap<>();
        f.put("appid", wx.getString("appid"));
        f.put("partnerid", wx.getString("partnerid"));
        // prepayid is built from the order number instead of coming from WeChat Pay's unified
        // order, so it names no real prepay.
        f.put("prepayid", "wx" + order.getString("orderNo"));
        f.put("noncestr", hex(16));
        f.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        f.put("package", "Sign=WXPay");
        StringBuilder s = new StringBuilder();
        for (Map.Entry<String, String> e : f.entrySet()) {
            s.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        s.append("key=").append(wx.getString("key"));
        JSONObject fields = new JSONObject(new HashMap<String, Object>(f));
        fields.put("sign", md5(s.toString().getBytes(StandardCharsets.UTF_8)).toUpperCase());
        return fields;
    }

    // ---- pages, urls ----

    private JSONObject page(JSONArray all, Map<String, String> q, String base) {
        List<JSONObject> sorted = new ArrayList<>();
        for (Object o : all) {
            sorted.add(withUrls((JSONObject) o, base));
        }
        sorted.sort((a, b) -> Integer.compare(a.getIntValue("sort"), b.getIntValue("sort")));
        int size = Math.max(1, parseInt(q.get("size"), 10));
        int current = Math.max(1, parseInt(q.get("current"), 1));
        int from = Math.min(sorted.size(), (current - 1) * size);
        JSONObject page = new JSONObject();
        page.put("records", new JSONArray(new ArrayList<Object>(sorted.subList(from, Math.min(sorted.size(), from + size)))));
        return page;
    }

    private JSONObject withUrls(JSONObject item, String base) {
        JSONObject copy = (JSONObject) item.clone();
        for (String k : new String[]{"assemblyStyleUrl", "adUrl", "jumpUrl"}) {
            if (copy.containsKey(k)) {
                copy.put(k, absolute(copy.getString(k), base));
            }
        }
        return copy;
    }

    private static String absolute(String url, String base) {
        return url != null && url.startsWith("/") ? base + url : url;
    }

    // ---- OSS: security token, bucket, objects ----

    private JSONObject issueCredential(JSONObject user, String base) {
        JSONObject oss = data.getJSONObject("oss");
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        iso.setTimeZone(TimeZone.getTimeZone("GMT"));
        long expires = System.currentTimeMillis() + oss.getLongValue("stsSeconds") * 1000;
        JSONObject c = new JSONObject();
        // These keys are random hex that only ossPut on this server accepts, not keys issued by
        // Alibaba Cloud's STS, and url sends uploads here rather than to OSS.
        c.put("access_key_id", "STS." + hex(8));
        c.put("access_key_secret", hex(16));
        c.put("security_token", hex(24));
        c.put("expiration", iso.format(new Date(expires)));
        c.put("url", base);
        c.put("bucket", oss.getString("bucket"));
        JSONObject kept = (JSONObject) c.clone();
        kept.put("userId", user.getString("id"));
        kept.put("expires", expires);
        credentials.put(c.getString("access_key_id"), kept);
        return c;
    }

    private String bucket() {
        return data.getJSONObject("oss").getString("bucket");
    }

    private void ossPut(HttpExchange ex, String path) throws IOException {
        String prefix = "/" + bucket() + "/";
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        // Only the access key id before the colon and the x-oss-security-token header are checked.
        // The signature after the colon is never verified, while OSS rejects a wrong one with 403
        // SignatureDoesNotMatch.
        String ak = auth != null && auth.startsWith("OSS ") && auth.indexOf(':') > 4 ? auth.substring(4, auth.indexOf(':')) : "";
        JSONObject c = credentials.get(ak);
        // path style (/bucket/key) for an IP endpoint, CNAME style (/key) for a host name
        String key = path.startsWith(prefix) ? path.substring(prefix.length()) : path.substring(1);
        if (key.isEmpty()) {
            ossError(ex, 400, "InvalidObjectName", "The object name is empty.");
        } else if (c == null || c.getLongValue("expires") < System.currentTimeMillis()
                || !c.getString("security_token").equals(ex.getRequestHeaders().getFirst("x-oss-security-token"))) {
            ossError(ex, 403, "InvalidAccessKeyId", "The security token you provided is invalid or expired.");
        } else {
            byte[] body = readAll(ex.getRequestBody());
            objects.put(key, body);
            ex.getResponseHeaders().add("ETag", "\"" + md5(body).toUpperCase() + "\"");
            ex.getResponseHeaders().add("x-oss-request-id", hex(12));
            send(ex, 200, null, new byte[0]);
        }
    }

    private void ossError(HttpExchange ex, int status, String code, String message) throws IOException {
        String requestId = hex(12);
        ex.getResponseHeaders().add("x-oss-request-id", requestId);
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + code + "</Code><Message>" + message
                + "</Message><RequestId>" + requestId + "</RequestId><HostId>" + bucket() + "</HostId></Error>";
        send(ex, status, "application/xml", xml.getBytes(StandardCharsets.UTF_8));
    }

    // ---- downloads ----

    /** /files/x and /x are generated or added files; /key is an uploaded object. */
    private void download(HttpExchange ex, String path) throws IOException {
        String key = path.substring(1);
        byte[] body = objects.get(key);
        if (body == null) {
            body = files.get(key.startsWith("files/") ? key.substring("files/".length()) : key);
        }
        if (body == null) {
            send(ex, 404, "text/plain", ("no such file: " + path).getBytes(StandardCharsets.UTF_8));
            return;
        }
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.matches("bytes=\\d+-")) {
            int start = Integer.parseInt(range.substring(6, range.length() - 1));
            if (start >= body.length) {
                ex.getResponseHeaders().add("Content-Range", "bytes */" + body.length);
                send(ex, 416, "text/plain", new byte[0]);
                return;
            }
            ex.getResponseHeaders().add("Content-Range", "bytes " + start + "-" + (body.length - 1) + "/" + body.length);
            byte[] part = new byte[body.length - start];
            System.arraycopy(body, start, part, 0, part.length);
            send(ex, 206, null, part);
        } else {
            send(ex, 200, null, body);
        }
    }

    // ---- phone segment ----

    private String phoneSegment(String tel) {
        String digits = tel == null ? "" : tel.replaceAll("\\D", "");
        if (digits.startsWith("86") && digits.length() == 13) {
            digits = digits.substring(2);
        }
        String carrier = "";
        if (digits.length() == 11) {
            JSONObject segments = data.getJSONObject("phoneSegments");
            for (String name : segments.keySet()) {
                if (segments.getJSONArray(name).contains(digits.substring(0, 3))) {
                    carrier = name;
                }
            }
        }
        JSONObject answer = new JSONObject(true);
        answer.put("carrier", carrier);
        return "__GetZoneResult_ = " + answer.toJSONString();
    }

    // ---- generated files ----

    private static byte[] makeFile(JSONObject f) throws IOException {
        String kind = f.getString("kind");
        if ("text".equals(kind)) {
            return f.getString("text").getBytes(StandardCharsets.UTF_8);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if ("image".equals(kind)) {
            BufferedImage img = new BufferedImage(f.getIntValue("width"), f.getIntValue("height"), BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            Color c = Color.decode(f.getString("color"));
            for (int y = 0; y < img.getHeight(); y++) {
                g.setColor(blend(c, Color.BLACK, 0.5f * y / img.getHeight()));
                g.drawLine(0, y, img.getWidth(), y);
            }
            g.dispose();
            String path = f.getString("path");
            ImageIO.write(img, path.endsWith(".png") ? "png" : "jpg", out);
        } else if ("frames".equals(kind)) {
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                int w = f.getIntValue("width"), h = f.getIntValue("height"), n = f.getIntValue("count");
                for (int i = 0; i < n; i++) {
                    BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
                    Graphics2D g = img.createGraphics();
                    g.setColor(Color.WHITE);
                    for (int k = 0; k < 12; k++) {
                        g.fillOval((k * 37) % w, (k * 53 + i * h / n) % h, 6, 6);
                    }
                    g.dispose();
                    zip.putNextEntry(new ZipEntry(String.format("%04d.png", i)));
                    ImageIO.write(img, "png", zip);
                    zip.closeEntry();
                }
            }
        } else if ("zip".equals(kind)) {
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                JSONObject entries = f.getJSONObject("entries");
                for (String name : entries.keySet()) {
                    zip.putNextEntry(new ZipEntry(name));
                    zip.write(entries.getString(name).getBytes(StandardCharsets.UTF_8));
                    zip.closeEntry();
                }
            }
        } else {
            throw new IOException("unknown file kind " + kind);
        }
        return out.toByteArray();
    }

    private static Color blend(Color a, Color b, float t) {
        return new Color((int) (a.getRed() * (1 - t) + b.getRed() * t), (int) (a.getGreen() * (1 - t) + b.getGreen() * t),
                (int) (a.getBlue() * (1 - t) + b.getBlue() * t));
    }

    // ---- helpers ----

    private static JSONObject ok(Object payload) {
        JSONObject r = new JSONObject(true);
        r.put("success", true);
        r.put("code", 200);
        r.put("message", "ok");
        r.put("data", payload);
        return r;
    }

    private static JSONObject refuse(int code, String message) {
        JSONObject r = new JSONObject(true);
        r.put("success", false);
        r.put("code", code);
        r.put("message", message);
        r.put("data", null);
        return r;
    }

    private static void sendJson(HttpExchange ex, JSONObject body) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", JSON.toJSONString(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        if (type != null) {
            ex.getResponseHeaders().set("Content-Type", type);
        }
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        }
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) {
                    q.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
                }
            }
        }
        return q;
    }

    private static int parseInt(String s, int dflt) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02x", x));
        }
        return s.toString();
    }

    private static String md5(byte[] in) {
        try {
            StringBuilder s = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(in)) {
                s.append(String.format("%02x", x));
            }
            return s.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
