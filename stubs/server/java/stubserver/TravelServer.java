/*
 * Replacement of the app's server (the real one can't be had), for the tests and the start command.
 * A JDK com.sun.net.httpserver server on 127.0.0.1 that answers every endpoint of shared/api.md from its own
 * store: the seed stubs/server/data/seed.json (found relative to the working dir, the Maven basedir) plus what
 * the app sends (users, validation codes, tokens, favourites, praise, comments, messages, orders, refunds, avatars).
 * GET /<relative path> serves stubs/server/data/files, the uploads (upload/...) and html/<table>/<id>.html pages
 * made from the record.
 */
package stubserver;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.*;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class TravelServer {
    static final Path DATA = Paths.get("stubs/server/data");
    /** Item tables by favourite type, and by praise/comment type (api.md §5). */
    static final String[] FAV = {null, "attractions", "news", "guides", "goods", "surrounds"};
    static final String[] PRAISE = {null, "attractions", "news", "guides", "surrounds", null, "farmer_actives"};
    static final String[] PAGES = {"attractions", "news", "guides", "goods", "surrounds"};
    static final Pattern HTML = Pattern.compile("html/(" + String.join("|", PAGES) + ")/(\\d+)\\.html");
    static final Pattern NAME = Pattern.compile("\\bname=\"([^\"]*)\""), FILE = Pattern.compile("filename=\"([^\"]*)\"");
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    static final Random RND = new SecureRandom();
    static String url;
    static JsonObject db;
    static Path uploads;
    static int uploadSeq;

    /** Starts the server once per class loader, sets the system property travel.server.url and returns that URL. */
    public static synchronized String start() {
        if (url != null) return url;
        try {
            db = new JsonParser().parse(new String(Files.readAllBytes(DATA.resolve("seed.json")), UTF_8)).getAsJsonObject();
            uploads = Files.createTempDirectory("travel-uploads");
            for (String t : PAGES) for (JsonElement e : t(t)) e.getAsJsonObject().addProperty("htmlPath", "html/" + t + "/" + id(e) + ".html");
            for (int t = 1; t < PRAISE.length; t++) if (PRAISE[t] != null) for (JsonElement e : t(PRAISE[t]))
                e.getAsJsonObject().addProperty("comment_sum", where("comments", "type", t, "type_id", id(e)).size());
            HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            s.createContext("/", TravelServer::handle);
            s.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "travel-server"); t.setDaemon(true); return t; }));
            s.start();
            url = "http://127.0.0.1:" + s.getAddress().getPort();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        System.setProperty("travel.server.url", url);
        System.out.println("[travel-server] " + url);
        return url;
    }

    public static void main(String[] args) {
        start();
    }

    /** A copy of a store entry: a table ("users", "orders", "favorites", "comments", "messages", "refunds", "attractions", ...), "codes" or "app_access". */
    public static synchronized JsonElement store(String key) {
        return db.get(key).deepCopy();
    }

    /** A copy of one row of a table, or null. */
    public static synchronized JsonObject row(String table, int id) {
        JsonObject o = find(table, id);
        return o == null ? null : o.deepCopy();
    }

    public static synchronized int accessCount() {
        return db.get("app_access").getAsInt();
    }

    /** The last validation code issued for the phone, or null. */
    public static synchronized String lastCode(String phone) {
        JsonObject c = db.getAsJsonObject("codes").getAsJsonObject(phone);
        return c == null ? null : c.get("code").getAsString();
    }

    /** The file behind a served relative path (e.g. an uploaded avatar or refund photo "upload/..."), or null outside the served dirs. */
    public static Path file(String rel) {
        boolean up = rel.startsWith("upload/");
        Path base = up ? uploads : DATA.resolve("files"), f = base.resolve(up ? rel.substring(7) : rel).normalize();
        return f.startsWith(base) ? f : null;
    }

    static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (!path.endsWith(".htm")) {
                serve(ex, path.substring(1));
                return;
            }
            Req r = new Req(ex);
            JsonObject env = new JsonObject();
            JsonElement data = null;
            byte[] b;
            synchronized (TravelServer.class) {
                try {
                    data = call(path, r);
                    env.addProperty("code", 200);
                    env.addProperty("msg", r.msg);
                } catch (Fail f) {
                    env.addProperty("code", f.code);
                    env.addProperty("msg", f.getMessage());
                } catch (NumberFormatException e) {
                    env.addProperty("code", 400);
                    env.addProperty("msg", "参数错误");
                }
                env.add("data", data);
                b = GSON.toJson(env).getBytes(UTF_8);
            }
            send(ex, 200, "application/json; charset=utf-8", b);
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", "server error".getBytes(UTF_8));
        } finally {
            ex.close();
        }
    }

    static JsonElement call(String path, Req r) {
        String n = path.substring(path.lastIndexOf('/') + 1).replace(".htm", "");
        if (path.startsWith("/mobile/api/access/") || n.equals("headshowUpload") || n.equals("applyOrderRefund")) {
            r.user = find("users", r.i("user_id", -1));
            if (r.user == null || !r.user.has("token") || !r.user.get("token").getAsString().equals(r.s("token")))
                throw new Fail(401, "登录已过期，请重新登录");
        }
        int type = r.i("type", 0);
        switch (n) {
            case "getValidationCode": {
                String ph = phone(r), c = String.valueOf(100000 + RND.nextInt(900000));
                if (type == 1 && user(ph) != null) throw new Fail(400, "该手机号已注册");
                if (type != 1 && user(ph) == null) throw new Fail(404, "该手机号未注册");
                JsonObject v = new JsonObject();
                v.addProperty("type", type);
                v.addProperty("code", c);
                db.getAsJsonObject("codes").add(ph, v);
                System.out.println("[travel-server] validation code for " + ph + " (type " + type + "): " + c);
                r.msg = "验证码已发送";
                return null;
            }
            case "userRegistOrfindPassword": {
                String ph = phone(r), pw = r.s("password");
                JsonObject c = db.getAsJsonObject("codes").getAsJsonObject(ph), u = user(ph);
                if (c == null || c.get("type").getAsInt() != type || !c.get("code").getAsString().equals(r.s("validateCode").trim()))
                    throw new Fail(400, "验证码错误");
                if (pw.isEmpty()) throw new Fail(400, "请输入密码");
                if (type == 1) {
                    if (u != null) throw new Fail(400, "该手机号已注册");
                    u = new JsonObject();
                    u.addProperty("mobilephone", ph);
                    u.addProperty("header_icon", "images/head.png");
                    add("users", u);
                } else if (u == null) throw new Fail(404, "该手机号未注册");
                u.addProperty("passwords", pw);
                r.msg = type == 1 ? "注册成功" : "密码设置成功";
                return null;
            }
            case "userLogin": {
                JsonObject u = user(r.s("mobilephone").trim());
                if (u == null || !u.get("passwords").getAsString().equals(r.s("password"))) throw new Fail(401, "手机号或密码错误");
                r.msg = "登录成功";
                return session(u, true);
            }
            case "userChangePassword":
                if (!r.user.get("passwords").getAsString().equals(r.s("old_password"))) throw new Fail(400, "原密码错误");
                if (r.s("new_password").trim().isEmpty()) throw new Fail(400, "请输入新密码");
                r.user.addProperty("passwords", r.s("new_password").trim());
                r.msg = "密码修改成功";
                return session(r.user, true);
            case "headshowUpload":
                if (!r.files.containsKey("file")) throw new Fail(400, "请选择头像");
                r.user.addProperty("header_icon", r.files.get("file"));
                r.msg = "头像修改成功";
                return session(r.user, false);
            case "countAppAccess":
                db.addProperty("app_access", accessCount() + 1);
                return db.get("app_access");
            case "getAPPVersion": {
                JsonObject v = db.getAsJsonObject("version").deepCopy();
                v.addProperty("url", url + "/" + v.get("url").getAsString());
                return v;
            }
            case "getVoiceList": {
                List<JsonElement> l = where("voices");
                JsonObject v = find("voices", r.i("id", 0));
                if (v != null) {
                    l.remove(v);
                    l.add(0, v);
                }
                return page(l, r);
            }
            case "getTravelStategyList": return page(desc(where("guides"), "create_time"), r);
            case "getTravelStategyById": return need("guides", r.i("id", 0));
            case "getGoodsList": return page(filter("goods", r, "type", "show_new", "specialty"), r);
            case "getGoodsDetailById": return need("goods", r.i("id", 0));
            case "getLatestNews": return page(desc(where("news"), "create_time"), 1, r.i("count", 10));
            case "getNewsList": return page(desc(where("news"), "create_time"), r);
            case "getNewsDetailById": return need("news", r.i("id", 0));
            case "getLatestAttractions": return page(desc(where("attractions"), "id"), 1, r.i("count", 10));
            case "getAttractionById": return need("attractions", r.i("id", 0));
            case "getRedAttraction": return page(where("attractions", "red", true), r);
            case "getSurroundList": return page(filter("surrounds", r, "type", "label"), r);
            case "getSurroundById": return need("surrounds", r.i("id", 0));
            case "addMyFavorite":
                item(FAV, r);
                if (!fav(r).isEmpty()) throw new Fail(400, "已经收藏过了");
                add("favorites", rec(r));
                r.msg = "收藏成功";
                return null;
            case "cancelMyFavorite": {
                List<JsonElement> l = fav(r);
                if (l.isEmpty()) throw new Fail(400, "还没有收藏");
                t("favorites").remove(l.get(0));
                r.msg = "已取消收藏";
                return null;
            }
            case "isFavorite":
                item(FAV, r);
                return new JsonPrimitive(fav(r).isEmpty() ? 1 : 0);
            case "getMyFavoritesList": {
                List<JsonElement> l = new ArrayList<>();
                for (JsonElement e : desc(where("favorites", "user_id", id(r.user)), "id")) {
                    JsonObject f = e.getAsJsonObject(), o = find(FAV[f.get("type").getAsInt()], f.get("type_id").getAsInt()), v = new JsonObject();
                    if (o == null) continue;
                    v.add("type", f.get("type"));
                    v.add("type_id", f.get("type_id"));
                    v.addProperty("name", name(o));
                    v.addProperty("icon", icon(o));
                    l.add(v);
                }
                return page(l, r);
            }
            case "updatePraiseSum": {
                JsonObject o = item(PRAISE, r);
                o.addProperty("praise_sum", o.get("praise_sum").getAsInt() + 1);
                return o.get("praise_sum");
            }
            case "getCommentsInfor": {
                JsonObject o = item(PRAISE, r), d = new JsonObject();
                JsonArray a = new JsonArray();
                desc(where("comments", "type", type, "type_id", id(o)), "id").forEach(a::add);
                d.add("praise_sum", o.get("praise_sum"));
                d.add("comments_sum", o.get("comment_sum"));
                d.addProperty("icon", icon(o));
                d.addProperty("name", name(o));
                d.add("commentsList", a);
                return d;
            }
            case "addComments": {
                JsonObject o = item(PRAISE, r), c = rec(r);
                c.addProperty("content", content(r));
                c.addProperty("create_time", now());
                c.add("header_icon", r.user.get("header_icon"));
                c.add("mobilephone", r.user.get("mobilephone"));
                add("comments", c);
                o.addProperty("comment_sum", o.get("comment_sum").getAsInt() + 1);
                r.msg = "评论成功";
                return null;
            }
            case "addMessages": {
                JsonObject m = rec(r);
                m.addProperty("content", content(r));
                m.addProperty("create_time", now());
                add("messages", m);
                r.msg = "留言成功";
                return null;
            }
            case "addOrder": return addOrder(r);
            case "getUserOrderList": {
                List<JsonElement> l = new ArrayList<>();
                for (JsonElement e : desc(where("orders", "user_id", id(r.user)), "id")) l.add(order(e.getAsJsonObject()));
                return page(l, r);
            }
            case "getOrderDetial": return order(myOrder(r));
            case "confirmOrderReceive": {
                JsonObject o = myOrder(r);
                if (o.get("status").getAsInt() != 2) throw new Fail(400, "订单当前状态不能确认收货");
                o.addProperty("status", 3);
                r.msg = "已确认收货";
                return null;
            }
            case "applyOrderRefund": {
                JsonObject o = myOrder(r), f = new JsonObject();
                int st = o.get("status").getAsInt();
                if (st == 0 || st == 4) throw new Fail(400, "订单当前状态不能申请退款");
                if (r.s("reason").trim().isEmpty()) throw new Fail(400, "请填写退款原因");
                JsonArray photos = new JsonArray();
                for (String k : new String[]{"image1", "image2", "image3"}) if (r.files.containsKey(k)) photos.add(r.files.get(k));
                f.add("user_id", r.user.get("id"));
                f.add("order_id", o.get("id"));
                f.addProperty("reason", r.s("reason").trim());
                f.add("images", photos);
                f.addProperty("create_time", now());
                add("refunds", f);
                o.addProperty("status", 4);
                r.msg = "申请提交成功";
                return null;
            }
            case "getSurroundInfo": {
                JsonArray a = new JsonArray();
                for (String k : new String[]{"attractions", "surrounds"}) for (JsonElement e : t(k)) {
                    JsonObject o = e.getAsJsonObject(), p = new JsonObject();
                    List<JsonElement> v = k.equals("attractions") ? where("voices", "attraction_name", name(o)) : new ArrayList<>();
                    p.add("lat", o.get("latitude"));
                    p.add("lng", o.get("longitude"));
                    p.addProperty("icon", icon(o));
                    p.addProperty("name", name(o));
                    p.add("type_id", o.get("id"));
                    p.addProperty("type", k.equals("attractions") ? 1 : 2);
                    p.add("voice", v.isEmpty() ? null : v.get(0));
                    a.add(p);
                }
                return a;
            }
            case "getVideoByType": {
                List<JsonElement> l = where("videos", "type", type);
                return l.isEmpty() ? null : l.get(0);
            }
            case "getGoodsTypeList": return t("goods_types");
            case "getFamerActiveList": return page(desc(where("farmer_actives"), "create_time"), r);
            default: throw new Fail(404, "接口不存在");
        }
    }

    static JsonElement addOrder(Req r) {
        JsonObject g = need("goods", r.i("goods_id", 0)), o = new JsonObject();
        int n = r.i("amount", 0), total = g.get("current_price").getAsInt() * n + g.get("post_fee").getAsInt();
        String way = r.s("pay_way"), no = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + nextId("orders");
        if (n < 1 || r.i("total_price", -1) != total) throw new Fail(400, "订单金额不正确");
        if (!way.equals("alipay") && !way.equals("weixinApp")) throw new Fail(400, "不支持的支付方式");
        o.add("user_id", r.user.get("id"));
        o.add("goods_id", g.get("id"));
        o.addProperty("amount", n);
        o.addProperty("pay_price", total);
        o.addProperty("order_no", no);
        o.addProperty("status", 0);
        o.addProperty("pay_way", way);
        o.addProperty("create_time", now());
        for (String k : new String[]{"customer_name", "customer_phone", "customer_address"}) {
            if (r.s(k).trim().isEmpty()) throw new Fail(400, "请填写收货信息");
            o.addProperty(k, r.s(k).trim());
        }
        add("orders", o);
        r.msg = "下单成功";
        if (way.equals("alipay"))
            return new JsonPrimitive("out_trade_no=\"" + no + "\"&subject=\"" + g.get("name").getAsString() + "\"&total_fee=\"" + String.format(Locale.ROOT, "%.2f", total / 100.0) + "\"");
        JsonObject w = new JsonObject();
        String nonce = Long.toHexString(RND.nextLong()), ts = String.valueOf(System.currentTimeMillis() / 1000);
        w.addProperty("appId", "wxtravelstub");
        w.addProperty("partnerId", "1900000109");
        w.addProperty("prepayId", "wx" + no);
        w.addProperty("nonceStr", nonce);
        w.addProperty("timeStamp", ts);
        w.addProperty("packageValue", "Sign=WXPay");
        w.addProperty("sign", Integer.toHexString((no + nonce + ts).hashCode()).toUpperCase());
        return w;
    }

    static JsonArray t(String table) {
        return db.getAsJsonArray(table);
    }

    static int id(JsonElement e) {
        return e.getAsJsonObject().get("id").getAsInt();
    }

    static JsonObject find(String table, int id) {
        for (JsonElement e : t(table)) if (id(e) == id) return e.getAsJsonObject();
        return null;
    }

    static JsonObject need(String table, int id) {
        JsonObject o = find(table, id);
        if (o == null) throw new Fail(404, "内容不存在");
        return o;
    }

    static int nextId(String table) {
        int m = 0;
        for (JsonElement e : t(table)) m = Math.max(m, id(e));
        return m + 1;
    }

    static void add(String table, JsonObject o) {
        o.addProperty("id", nextId(table));
        t(table).add(o);
    }

    /** Rows whose fields equal the given key/value pairs (a missing field counts as 0). */
    static List<JsonElement> where(String table, Object... kv) {
        List<JsonElement> l = new ArrayList<>();
        next:
        for (JsonElement e : t(table)) {
            for (int k = 0; k < kv.length; k += 2) {
                JsonElement v = e.getAsJsonObject().get((String) kv[k]);
                if (!String.valueOf(kv[k + 1]).equals(v == null ? "0" : v.getAsString())) continue next;
            }
            l.add(e);
        }
        return l;
    }

    /** All rows, narrowed by each of the keys the request sends (type 0 means all). */
    static List<JsonElement> filter(String table, Req r, String... keys) {
        List<JsonElement> l = where(table);
        for (String k : keys) if (r.p.containsKey(k) && !(k.equals("type") && r.i(k, 0) == 0)) l.retainAll(where(table, k, r.i(k, 0)));
        return l;
    }

    static List<JsonElement> desc(List<JsonElement> l, String key) {
        l.sort((a, b) -> {
            JsonPrimitive x = a.getAsJsonObject().getAsJsonPrimitive(key), y = b.getAsJsonObject().getAsJsonPrimitive(key);
            return x.isNumber() ? Double.compare(y.getAsDouble(), x.getAsDouble()) : y.getAsString().compareTo(x.getAsString());
        });
        return l;
    }

    static JsonObject page(List<JsonElement> l, Req r) {
        return page(l, r.i("page", 1), r.i("pageSize", 10));
    }

    /** {result:[...]}, page 1-based; offsets in long so pageSize 2147483647 works. */
    static JsonObject page(List<JsonElement> l, int page, int size) {
        JsonArray a = new JsonArray();
        long from = Math.max(0, (page - 1L) * size);
        for (long k = from; k < l.size() && k < from + size; k++) a.add(l.get((int) k));
        JsonObject d = new JsonObject();
        d.add("result", a);
        return d;
    }

    static String name(JsonObject o) {
        for (String k : new String[]{"name", "title", "surround_name"}) if (o.has(k)) return o.get(k).getAsString();
        return "";
    }

    static String icon(JsonObject o) {
        for (Map.Entry<String, JsonElement> e : o.entrySet()) if (e.getKey().endsWith("_icon")) return e.getValue().getAsString();
        return "";
    }

    static JsonObject item(String[] kinds, Req r) {
        int t = r.i("type", 0);
        JsonObject o = t > 0 && t < kinds.length && kinds[t] != null ? find(kinds[t], r.i("type_id", 0)) : null;
        if (o == null) throw new Fail(404, "内容不存在");
        return o;
    }

    /** A new row {user_id, type, type_id} from the caller and the request. */
    static JsonObject rec(Req r) {
        JsonObject o = new JsonObject();
        o.add("user_id", r.user.get("id"));
        o.addProperty("type", r.i("type", 0));
        o.addProperty("type_id", r.i("type_id", 0));
        return o;
    }

    static List<JsonElement> fav(Req r) {
        return where("favorites", "user_id", id(r.user), "type", r.i("type", 0), "type_id", r.i("type_id", 0));
    }

    static JsonObject myOrder(Req r) {
        JsonObject o = find("orders", r.i("order_id", 0));
        if (o == null || o.get("user_id").getAsInt() != id(r.user)) throw new Fail(404, "订单不存在");
        return o;
    }

    /** An order as OrderVo: the row plus goods_name and goods_image (the app words the status itself). */
    static JsonObject order(JsonObject o) {
        JsonObject v = o.deepCopy(), g = find("goods", o.get("goods_id").getAsInt());
        v.addProperty("goods_name", g == null ? "" : name(g));
        v.addProperty("goods_image", g == null ? "" : icon(g));
        return v;
    }

    static String content(Req r) {
        String c = r.s("content").trim();
        if (c.isEmpty()) throw new Fail(400, "请输入内容");
        return c;
    }

    static String phone(Req r) {
        String ph = r.s("mobilephone").trim();
        if (!ph.matches("1\\d{10}")) throw new Fail(400, "请输入正确的手机号");
        return ph;
    }

    static JsonObject user(String phone) {
        List<JsonElement> l = where("users", "mobilephone", phone);
        return l.isEmpty() ? null : l.get(0).getAsJsonObject();
    }

    /** {token, user}; the user without its token. */
    static JsonObject session(JsonObject u, boolean newToken) {
        if (newToken || !u.has("token")) u.addProperty("token", Long.toHexString(RND.nextLong()) + Long.toHexString(RND.nextLong()));
        JsonObject d = new JsonObject(), pub = u.deepCopy();
        pub.remove("token");
        d.add("token", u.get("token"));
        d.add("user", pub);
        return d;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static synchronized String upload(String name, byte[] bytes) throws IOException {
        String f = ++uploadSeq + "_" + name.replaceAll("[^A-Za-z0-9._-]", "_");
        Files.write(uploads.resolve(f), bytes);
        return "upload/" + f;
    }

    static void serve(HttpExchange ex, String rel) throws IOException {
        byte[] b = null;
        Matcher m = HTML.matcher(rel);
        if (m.matches()) {
            synchronized (TravelServer.class) {
                JsonObject o = find(m.group(1), Integer.parseInt(m.group(2)));
                String body = "";
                for (String k : new String[]{"attraction_intro", "description", "content", "special_desc"}) if (o != null && o.has(k)) body = o.get(k).getAsString();
                if (o != null) b = ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + name(o) + "</title></head><body><h2>"
                        + name(o) + "</h2>" + body + "</body></html>").getBytes(UTF_8);
            }
        } else {
            Path f = file(rel);
            if (f != null && Files.isRegularFile(f)) b = Files.readAllBytes(f);
        }
        String ext = rel.substring(rel.lastIndexOf('.') + 1);
        String type = ext.equals("png") ? "image/png" : ext.equals("jpg") ? "image/jpeg" : ext.equals("html") ? "text/html; charset=utf-8"
                : ext.equals("wav") ? "audio/wav" : ext.equals("mp4") ? "video/mp4" : ext.equals("apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
        if (b == null) send(ex, 404, "text/plain", "not found".getBytes(UTF_8));
        else send(ex, 200, type, b);
    }

    static void send(HttpExchange ex, int status, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, b.length);
        ex.getResponseBody().write(b);
    }

    static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg, null, false, false);
            this.code = code;
        }
    }

    /** The request fields: form-urlencoded or multipart (text parts decoded as UTF-8, file parts stored as uploads). */
    static class Req {
        final Map<String, String> p = new HashMap<>(), files = new HashMap<>();
        String msg = "成功";
        JsonObject user;

        Req(HttpExchange ex) throws IOException {
            byte[] body = ex.getRequestBody().readAllBytes();
            String q = ex.getRequestURI().getRawQuery(), ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct);
            if (q != null) form(q);
            if (ct.startsWith("multipart/") && m.find()) multipart(new String(body, ISO_8859_1), m.group(1));
            else form(new String(body, UTF_8));
        }

        void form(String s) throws IOException {
            for (String kv : s.split("&")) {
                String[] a = kv.split("=", 2);
                if (!kv.isEmpty()) p.put(URLDecoder.decode(a[0], "UTF-8"), a.length > 1 ? URLDecoder.decode(a[1], "UTF-8") : "");
            }
        }

        void multipart(String body, String boundary) throws IOException {
            for (String part : body.split(Pattern.quote("--" + boundary))) {
                int h = part.indexOf("\r\n\r\n");
                if (h < 0) continue;
                String head = part.substring(0, h), v = part.substring(h + 4);
                if (v.endsWith("\r\n")) v = v.substring(0, v.length() - 2);
                Matcher n = NAME.matcher(head), f = FILE.matcher(head);
                if (!n.find()) continue;
                if (f.find()) files.put(n.group(1), upload(f.group(1), v.getBytes(ISO_8859_1)));
                else p.put(n.group(1), new String(v.getBytes(ISO_8859_1), UTF_8));
            }
        }

        String s(String k) {
            return p.getOrDefault(k, "");
        }

        int i(String k, int def) {
            String v = s(k).trim();
            return v.isEmpty() ? def : Integer.parseInt(v);
        }
    }
}
