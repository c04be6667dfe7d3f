/*
 * Serves a JSON API over HTTP on a loopback port that the OS picks; start() creates it once per
 * JVM and sets the system property mall.baseurl to its base URL. GET requests get a file from the
 * resource folder img, or the published APK bytes, and 404 for anything else. POST bodies are
 * parsed as JSON objects (an empty body becomes an empty object, an unparseable one gets 400),
 * stored in lastRequest by path, and answered under the server's lock, with the Cookie header
 * looked up in the session map. The send-code endpoints keep a random four-digit code per phone
 * and log it in smsLog; registration and password reset check that code and that the password
 * matches its repeat, and login issues a random SESSION cookie along with a URL that carries it.
 * Unknown paths get 404, but getShareGoods with no matching goods gets 204.
 */
package mallserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the mall's JSON server, which can't be had here: JSON over HTTP on 127.0.0.1,
 * users, texted codes, sessions and shares held in memory, each answer computed from the request.
 * Goods, share proofs and notices come from mall-data.json beside this file. The SMS service is
 * this server's log: each code is printed and kept in smsLog.
 */
public class MallServer {

    private static MallServer instance;

    public final String base;
    public final List<String> smsLog = new ArrayList<>();
    public final List<String> shares = new ArrayList<>();
    public final Map<String, JsonObject> lastRequest = new HashMap<>();

    private final JsonObject data;
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, User> sessions = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextUserId = 1001;
    private int releaseCode = 1;
    private int releaseState;
    private String releaseRemark = "";
    private byte[] releaseApk;
    private String releaseAddress;

    private static class User {
        String id, phone, password, openId, unionId, referrerId;
    }

    /**
     * Starts the server once for this JVM and points the app at it (system property mall.baseurl).
     */
    public static synchronized MallServer start() throws IOException {
        if (instance == null) {
            instance = new MallServer();
            System.setProperty("mall.baseurl", instance.base);
        }
        return instance;
    }

    private MallServer() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        data = JsonParser.parseString(new String(read(resource("mall-data.json")), StandardCharsets.UTF_8)
                .replace("{base}", base)).getAsJsonObject();
        server.createContext("/", this::handle);
        server.start();
    }

    /** Adds a registered user, optionally bound to a WeChat id; returns the user id. */
    public synchronized String addUser(String phone, String password, String openId, String unionId) {
        User user = new User();
        user.id = String.valueOf(nextUserId++);
        user.phone = phone;
        user.password = password;
        user.openId = openId;
        user.unionId = unionId;
        users.put(phone, user);
        return user.id;
    }

    public synchronized String codeSentTo(String phone) {
        return codes.get(phone);
    }

    public synchronized String referrerOf(String phone) {
        return users.get(phone).referrerId;
    }

    /**
     * The version AndroidUpdateSP answers with (0: none published); the APK bytes are served at
     * androidAddr, or address is given as androidAddr instead when not null.
     */
    public synchronized void publishRelease(int versionCode, int state, String remark, byte[] apk, String address) {
        releaseCode = versionCode;
        releaseState = state;
        releaseRemark = remark;
        releaseApk = apk;
        releaseAddress = address;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if ("GET".equals(exchange.getRequestMethod())) {
                byte[] file = path.startsWith("/img/") ? read(resource(path.substring(1)))
                        : path.equals("/download/HPMall.apk") ? releaseApk : null;
                send(exchange, file == null ? 404 : 200, file);
                return;
            }
            String body = new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8);
            JsonObject req;
            try {
                req = body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
            } catch (RuntimeException e) {
                send(exchange, 400, null);
                return;
            }
            String cookie = exchange.getRequestHeaders().getFirst("Cookie");
            JsonObject res;
            synchronized (this) {
                lastRequest.put(path, req);
                res = answer(path, req, cookie == null ? null : sessions.get(cookie.trim()), exchange);
            }
            if (res == null) {
                send(exchange, path.equals("/APP/getShareGoods") ? 204 : 404, null);
            } else {
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                send(exchange, 200, new Gson().toJson(res).getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            exchange.close();
        }
    }

    private JsonObject answer(String path, JsonObject req, User sessionUser, HttpExchange exchange) {
        String phone = str(req, "phone");
        User user = phone == null ? null : users.get(phone);
        switch (path) {
            case "/APP/sendmsg":
                return user != null ? ext(false, "该手机号已注册") : text(phone);
            case "/APP/FPsendMsg":
                return user == null ? ext(false, "该手机号未注册") : text(phone);
            case "/APP/regaction": {
                String error = checkCode(req, phone);
                if (error == null && user != null) error = "该手机号已注册";
                if (error != null) return ext(false, error);
                String id = addUser(phone, str(req, "password"), str(req, "openId"), str(req, "unionID"));
                User referrer = findUser(str(req, "code"));
                if (referrer != null) users.get(phone).referrerId = referrer.id;
                codes.remove(phone);
                JsonObject res = ext(true, "注册成功");
                res.addProperty("userid", id);
                return res;
            }
            case "/APP/login":
                if (user == null || !user.password.equals(str(req, "password"))) {
                    return ext(false, "手机号或密码错误");
                }
                return login(user, exchange);
            case "/APP/loginByWx": {
                User bound = findWxUser(req);
                return bound == null ? ext(false, "该微信尚未绑定账号") : login(bound, exchange);
            }
            case "/APP/FBCorrection": {
                String error = user == null ? "该手机号未注册" : checkCode(req, phone);
                if (error != null) return ext(false, error);
                user.password = str(req, "password");
                codes.remove(phone);
                return ext(true, "密码修改成功，请使用新密码登录");
            }
            case "/APP/WeChat": {
                User bound = findWxUser(req);
                JsonObject res = new JsonObject();
                res.addProperty("success", bound != null);
                res.addProperty("result", bound != null ? login(bound, exchange).get("URL").getAsString()
                        : base + "mall/bind_wx?openId=" + str(req, "openId"));
                return res;
            }
            case "/APP/getShareGoods": {
                String url = str(req, "url");
                url = url == null ? "" : url.replaceFirst("^/", "");
                JsonElement goods = data.getAsJsonObject("goods").get(url);
                if (goods == null) goods = data.getAsJsonObject("goods").get(url.split("\\?")[0]);
                if (goods == null) return null;
                JsonObject res = goods.getAsJsonObject().deepCopy();
                res.add("ext", ext(true, "").getAsJsonObject("ext"));
                return res;
            }
            case "/torneren/share_app": {
                String proof = str(req, "awardProveId");
                JsonElement depot = proof == null ? null : data.getAsJsonObject("proofs").get(proof);
                JsonObject res = new JsonObject();
                res.addProperty("success", depot != null);
                res.addProperty("error", depot == null);
                if (depot != null) {
                    shares.add((sessionUser == null ? "" : sessionUser.id) + ":" + proof);
                    res.addProperty("result", depot.getAsString());
                }
                return res;
            }
            case "/APP/PushMsg": {
                String nid = str(req, "nid");
                JsonElement notice = nid == null ? null : data.getAsJsonObject("notices").get(nid);
                if (notice == null) return ext(false, "该通知不存在");
                JsonObject res = ext(true, "");
                res.add("notice", notice);
                return res;
            }
            case "/APP/AndroidUpdateSP": {
                if (releaseCode <= 0) return ext(false, "暂无可用版本");
                JsonObject res = ext(true, "");
                res.addProperty("androidVersionCode", String.valueOf(releaseCode));
                res.addProperty("state", releaseState);
                res.addProperty("remark", releaseRemark);
                res.addProperty("androidAddr", releaseAddress != null ? releaseAddress : base + "download/HPMall.apk");
                return res;
            }
            default:
                return null;
        }
    }

    private JsonObject text(String phone) {
        if (phone == null || !phone.matches("1\\d{10}")) return ext(false, "手机号码格式错误");
        String code = String.format("%04d", random.nextInt(10000));
        codes.put(phone, code);
        String sms = "[SMS to " + phone + "] 您的验证码是" + code;
        smsLog.add(sms);
        System.out.println(sms);
        return ext(true, "验证码已发送");
    }

    private String checkCode(JsonObject req, String phone) {
        if (phone == null || str(req, "token") == null || !str(req, "token").equals(codes.get(phone))) {
            return "验证码错误";
        }
        String password = str(req, "password");
        if (password == null || !password.equals(str(req, "repwd"))) return "两次输入密码不一致";
        return null;
    }

    private JsonObject login(User user, HttpExchange exchange) {
        byte[] bytes = new byte[8];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) token.append(String.format("%02x", b));
        String session = "SESSION=" + token;
        sessions.put(session, user);
        exchange.getResponseHeaders().add("Set-Cookie", session + "; Path=/; HttpOnly");
        JsonObject res = ext(true, "登录成功");
        res.addProperty("userid", user.id);
        res.addProperty("reUserId", user.referrerId);
        res.addProperty("URL", base + "mall/index?code=u" + user.id + "&token=" + token);
        return res;
    }

    private User findUser(String idOrPhone) {
        for (User user : users.values()) {
            if (user.id.equals(idOrPhone) || user.phone.equals(idOrPhone)) return user;
        }
        return null;
    }

    private User findWxUser(JsonObject req) {
        String openId = str(req, "openId");
        String unionId = str(req, "unionID");
        for (User user : users.values()) {
            if ((openId != null && openId.equals(user.openId)) || (unionId != null && unionId.equals(user.unionId))) {
                return user;
            }
        }
        return null;
    }

    private static JsonObject ext(boolean success, String msg) {
        JsonObject ext = new JsonObject();
        ext.addProperty("success", success);
        ext.addProperty("msg", msg);
        JsonObject res = new JsonObject();
        res.add("ext", ext);
        return res;
    }

    private static String str(JsonObject req, String key) {
        JsonElement value = req.get(key);
        return value == null || value.isJsonNull() || value.getAsString().isEmpty() ? null : value.getAsString();
    }

    private static InputStream resource(String name) {
        return MallServer.class.getResourceAsStream(name);
    }

    private static byte[] read(InputStream in) throws IOException {
        if (in == null) return null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        in.close();
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body == null || body.length == 0 ? -1 : body.length);
        if (body != null && body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
