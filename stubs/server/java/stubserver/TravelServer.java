/*
 * Replacement of the app's server (the real one can't be had), for the tests and the start command.
 * A JDK com.sun.net.httpserver server on 127.0.0.1 that answers every endpoint of UrlConstant from its own
 * store: the seed stubs/server/data/seed.json (found relative to the working dir, the Maven basedir) plus what
 * the app sends (users, validation codes, tokens, favourites, praise, comments, messages, orders, refunds, avatars).
 * GET /<relative path> serves stubs/server/data/files, the uploads (upload/...) and html/<table>/<id>.html pages
 * made from the record.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class TravelServer {
    static final Path DATA_DIR = Paths.get("stubs/server/data");
    /** Item tables by favourite type, and by praise/comment type. */
    static final String[] FAVORITE_TABLES = {null, "attractions", "news", "guides", "goods", "surrounds"};
    static final String[] PRAISE_TABLES = {null, "attractions", "news", "guides", "surrounds", null, "farmer_actives"};
    static final String[] PAGE_TABLES = {"attractions", "news", "guides", "goods", "surrounds"};
    static final Pattern HTML_PAGE = Pattern.compile("html/(" + String.join("|", PAGE_TABLES) + ")/(\\d+)\\.html");
    static final Pattern PART_NAME = Pattern.compile("\\bname=\"([^\"]*)\"");
    static final Pattern PART_FILENAME = Pattern.compile("filename=\"([^\"]*)\"");
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    static final Random RANDOM = new SecureRandom();
    static String url;
    static JsonObject store;
    static Path uploadDir;
    static int uploadCount;

    /** Starts the server once per class loader, sets the system property travel.server.url and returns that URL. */
    public static synchronized String start() {
        if (url != null) {
            return url;
        }
        try {
            // The whole store is one in-memory JSON object, read again from seed.json at each
            // start, and uploads go to a new temporary directory. Nothing the app sends is written
            // back to disk, so users, tokens, orders and uploads last only while this process
            // runs.
            store = new JsonParser().parse(new String(Files.readAllBytes(DATA_DIR.resolve("seed.json")), UTF_8)).getAsJsonObject();
            uploadDir = Files.createTempDirectory("travel-uploads");
            for (String tableName : PAGE_TABLES) {
                for (JsonElement row : table(tableName)) {
                    row.getAsJsonObject().addProperty("htmlPath", "html/" + tableName + "/" + id(row) + ".html");
                }
            }
            for (int type = 1; type < PRAISE_TABLES.length; type++) {
                if (PRAISE_TABLES[type] == null) {
                    continue;
                }
                for (JsonElement row : table(PRAISE_TABLES[type])) {
                    row.getAsJsonObject().addProperty("comment_sum", where("comments", "type", type, "type_id", id(row)).size());
                }
            }
            // The server listens only on loopback, at a port the system picks (port 0). So the
            // address differs on every start and reaches the app through travel.server.url instead
            // of being a fixed host.
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", TravelServer::handle);
            server.setExecutor(Executors.newCachedThreadPool(task -> {
                Thread thread = new Thread(task, "travel-server");
                thread.setDaemon(true);
                return thread;
            }));
            server.start();
            url = "http://127.0.0.1:" + server.getAddress().getPort();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        System.setProperty("travel.server.url", url);
        System.out.println("[travel-server] " + url);
        return url;
    }

    /** The file behind a served relative path (e.g. an uploaded avatar or refund photo "upload/..."), or null outside the served dirs. */
    static Path file(String relativePath) {
        boolean uploaded = relativePath.startsWith("upload/");
        Path base = uploaded ? uploadDir : DATA_DIR.resolve("files");
        Path file = base.resolve(uploaded ? relativePath.substring(7) : relativePath).normalize();
        return file.startsWith(base) ? file : null;
    }

    static void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (!path.endsWith(".htm")) {
                serve(exchange, path.substring(1));
                return;
            }
            Request request = new Request(exchange);
            JsonObject envelope = new JsonObject();
            JsonElement data = null;
            byte[] body;
            synchronized (TravelServer.class) {
                try {
                    data = call(path, request);
                    envelope.addProperty("code", 200);
                    envelope.addProperty("msg", request.message);
                } catch (Fail fail) {
                    envelope.addProperty("code", fail.code);
                    envelope.addProperty("msg", fail.getMessage());
                } catch (NumberFormatException e) {
                    envelope.addProperty("code", 400);
                    envelope.addProperty("msg", "参数错误");
                }
                envelope.add("data", data);
                body = GSON.toJson(envelope).getBytes(UTF_8);
            }
            send(exchange, 200, "application/json; charset=utf-8", body);
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", "server error".getBytes(UTF_8));
        } finally {
            exchange.close();
        }
    }

    static JsonElement call(String path, Request request) {
        String endpoint = path.substring(path.lastIndexOf('/') + 1).replace(".htm", "");
        if (path.startsWith("/mobile/api/access/") || endpoint.equals("headshowUpload") || endpoint.equals("applyOrderRefund")) {
            request.user = find("users", request.integer("user_id", -1));
            if (request.user == null || !request.user.has("token")
                    || !request.user.get("token").getAsString().equals(request.string("token"))) {
                throw new Fail(401, "登录已过期，请重新登录");
            }
        }
        int type = request.integer("type", 0);
        switch (endpoint) {
            case "getValidationCode": {
                String phone = requiredPhone(request);
                String code = String.valueOf(100000 + RANDOM.nextInt(900000));
                if (type == 1 && userByPhone(phone) != null) {
                    throw new Fail(400, "该手机号已注册");
                }
                if (type != 1 && userByPhone(phone) == null) {
                    throw new Fail(404, "该手机号未注册");
                }
                JsonObject issued = new JsonObject();
                issued.addProperty("type", type);
                issued.addProperty("code", code);
                store.getAsJsonObject("codes").add(phone, issued);
                // The code only goes to this process's standard output, and nothing reaches the
                // phone. Tests or a person at the console must read it from there.
                System.out.println("[travel-server] validation code for " + phone + " (type " + type + "): " + code);
                request.message = "验证码已发送";
                return null;
            }
            case "userRegistOrfindPassword": {
                String phone = requiredPhone(request);
                String password = request.string("password");
                JsonObject issued = store.getAsJsonObject("codes").getAsJsonObject(phone);
                JsonObject user = userByPhone(phone);
                if (issued == null || issued.get("type").getAsInt() != type
                        || !issued.get("code").getAsString().equals(request.string("validateCode").trim())) {
                    throw new Fail(400, "验证码错误");
                }
                if (password.isEmpty()) {
                    throw new Fail(400, "请输入密码");
                }
                if (type == 1) {
                    if (user != null) {
                        throw new Fail(400, "该手机号已注册");
                    }
                    user = new JsonObject();
                    user.addProperty("mobilephone", phone);
                    user.addProperty("header_icon", "images/head.png");
                    add("users", user);
                } else if (user == null) {
                    throw new Fail(404, "该手机号未注册");
                }
                user.addProperty("passwords", password);
                request.message = type == 1 ? "注册成功" : "密码设置成功";
                return null;
            }
            case "userLogin": {
                JsonObject user = userByPhone(request.string("mobilephone").trim());
                if (user == null || !user.get("passwords").getAsString().equals(request.string("password"))) {
                    throw new Fail(401, "手机号或密码错误");
                }
                request.message = "登录成功";
                return session(user, true);
            }
            case "userChangePassword":
                if (!request.user.get("passwords").getAsString().equals(request.string("old_password"))) {
                    throw new Fail(400, "原密码错误");
                }
                if (request.string("new_password").trim().isEmpty()) {
                    throw new Fail(400, "请输入新密码");
                }
                request.user.addProperty("passwords", request.string("new_password").trim());
                request.message = "密码修改成功";
                return session(request.user, true);
            case "headshowUpload":
                if (!request.files.containsKey("file")) {
                    throw new Fail(400, "请选择头像");
                }
                request.user.addProperty("header_icon", request.files.get("file"));
                request.message = "头像修改成功";
                return session(request.user, false);
            case "countAppAccess":
                store.addProperty("app_access", store.get("app_access").getAsInt() + 1);
                return store.get("app_access");
            case "getAPPVersion": {
                JsonObject version = store.getAsJsonObject("version").deepCopy();
                version.addProperty("url", url + "/" + version.get("url").getAsString());
                return version;
            }
            case "getVoiceList": {
                List<JsonElement> voices = where("voices");
                JsonObject asked = find("voices", request.integer("id", 0));
                if (asked != null) {
                    voices.remove(asked);
                    voices.add(0, asked);
                }
                return page(voices, request);
            }
            case "getTravelStategyList":
                return page(sortDescending(where("guides"), "create_time"), request);
            case "getTravelStategyById":
                return findOrFail("guides", request.integer("id", 0));
            case "getGoodsList":
                return page(filter("goods", request, "type", "show_new", "specialty"), request);
            case "getGoodsDetailById":
                return findOrFail("goods", request.integer("id", 0));
            case "getLatestNews":
                return page(sortDescending(where("news"), "create_time"), 1, request.integer("count", 10));
            case "getNewsList":
                return page(sortDescending(where("news"), "create_time"), request);
            case "getNewsDetailById":
                return findOrFail("news", request.integer("id", 0));
            case "getLatestAttractions":
                return page(sortDescending(where("attractions"), "id"), 1, request.integer("count", 10));
            case "getAttractionById":
                return findOrFail("attractions", request.integer("id", 0));
            case "getRedAttraction":
                return page(where("attractions", "red", true), request);
            case "getSurroundList":
                return page(filter("surrounds", request, "type", "label"), request);
            case "getSurroundById":
                return findOrFail("surrounds", request.integer("id", 0));
            case "addMyFavorite":
                requestedItem(FAVORITE_TABLES, request);
                if (!requestedFavorites(request).isEmpty()) {
                    throw new Fail(400, "已经收藏过了");
                }
                add("favorites", newUserRow(request));
                request.message = "收藏成功";
                return null;
            case "cancelMyFavorite": {
                List<JsonElement> favorites = requestedFavorites(request);
                if (favorites.isEmpty()) {
                    throw new Fail(400, "还没有收藏");
                }
                table("favorites").remove(favorites.get(0));
                request.message = "已取消收藏";
                return null;
            }
            case "isFavorite":
                requestedItem(FAVORITE_TABLES, request);
                return new JsonPrimitive(requestedFavorites(request).isEmpty() ? 1 : 0);
            case "getMyFavoritesList": {
                List<JsonElement> rows = new ArrayList<>();
                for (JsonElement element : sortDescending(where("favorites", "user_id", id(request.user)), "id")) {
                    JsonObject favorite = element.getAsJsonObject();
                    JsonObject item = find(FAVORITE_TABLES[favorite.get("type").getAsInt()], favorite.get("type_id").getAsInt());
                    if (item == null) {
                        continue;
                    }
                    JsonObject row = new JsonObject();
                    row.add("type", favorite.get("type"));
                    row.add("type_id", favorite.get("type_id"));
                    row.addProperty("name", nameOf(item));
                    row.addProperty("icon", iconOf(item));
                    rows.add(row);
                }
                return page(rows, request);
            }
            case "updatePraiseSum": {
                JsonObject item = requestedItem(PRAISE_TABLES, request);
                item.addProperty("praise_sum", item.get("praise_sum").getAsInt() + 1);
                return item.get("praise_sum");
            }
            case "getCommentsInfor": {
                JsonObject item = requestedItem(PRAISE_TABLES, request);
                JsonObject info = new JsonObject();
                JsonArray comments = new JsonArray();
                sortDescending(where("comments", "type", type, "type_id", id(item)), "id").forEach(comments::add);
                info.add("praise_sum", item.get("praise_sum"));
                info.add("comments_sum", item.get("comment_sum"));
                info.addProperty("icon", iconOf(item));
                info.addProperty("name", nameOf(item));
                info.add("commentsList", comments);
                return info;
            }
            case "addComments": {
                JsonObject item = requestedItem(PRAISE_TABLES, request);
                JsonObject comment = newUserRow(request);
                comment.addProperty("content", requiredContent(request));
                comment.addProperty("create_time", now());
                comment.add("header_icon", request.user.get("header_icon"));
                comment.add("mobilephone", request.user.get("mobilephone"));
                add("comments", comment);
                item.addProperty("comment_sum", item.get("comment_sum").getAsInt() + 1);
                request.message = "评论成功";
                return null;
            }
            case "addMessages": {
                JsonObject message = newUserRow(request);
                message.addProperty("content", requiredContent(request));
                message.addProperty("create_time", now());
                add("messages", message);
                request.message = "留言成功";
                return null;
            }
            case "addOrder":
                return addOrder(request);
            case "getUserOrderList": {
                List<JsonElement> orders = new ArrayList<>();
                for (JsonElement element : sortDescending(where("orders", "user_id", id(request.user)), "id")) {
                    orders.add(orderVo(element.getAsJsonObject()));
                }
                return page(orders, request);
            }
            case "getOrderDetial":
                return orderVo(userOrder(request));
            case "confirmOrderReceive": {
                JsonObject order = userOrder(request);
                if (order.get("status").getAsInt() != 2) {
                    throw new Fail(400, "订单当前状态不能确认收货");
                }
                order.addProperty("status", 3);
                request.message = "已确认收货";
                return null;
            }
            case "applyOrderRefund": {
                JsonObject order = userOrder(request);
                JsonObject refund = new JsonObject();
                int status = order.get("status").getAsInt();
                if (status == 0 || status == 4) {
                    throw new Fail(400, "订单当前状态不能申请退款");
                }
                if (request.string("reason").trim().isEmpty()) {
                    throw new Fail(400, "请填写退款原因");
                }
                JsonArray photos = new JsonArray();
                for (String part : new String[]{"image1", "image2", "image3"}) {
                    if (request.files.containsKey(part)) {
                        photos.add(request.files.get(part));
                    }
                }
                refund.add("user_id", request.user.get("id"));
                refund.add("order_id", order.get("id"));
                refund.addProperty("reason", request.string("reason").trim());
                refund.add("images", photos);
                refund.addProperty("create_time", now());
                add("refunds", refund);
                // The refund is only recorded and the order marked 4 at once. No review happens
                // and no money moves.
                order.addProperty("status", 4);
                request.message = "申请提交成功";
                return null;
            }
            case "getSurroundInfo": {
                JsonArray places = new JsonArray();
                for (String tableName : new String[]{"attractions", "surrounds"}) {
                    boolean attraction = tableName.equals("attractions");
                    for (JsonElement element : table(tableName)) {
                        JsonObject item = element.getAsJsonObject();
                        JsonObject place = new JsonObject();
                        List<JsonElement> voices = attraction ? where("voices", "attraction_name", nameOf(item)) : new ArrayList<>();
                        place.add("lat", item.get("latitude"));
                        place.add("lng", item.get("longitude"));
                        place.addProperty("icon", iconOf(item));
                        place.addProperty("name", nameOf(item));
                        place.add("type_id", item.get("id"));
                        place.addProperty("type", attraction ? 1 : 2);
                        place.add("voice", voices.isEmpty() ? null : voices.get(0));
                        places.add(place);
                    }
                }
                return places;
            }
            case "getVideoByType": {
                List<JsonElement> videos = where("videos", "type", type);
                return videos.isEmpty() ? null : videos.get(0);
            }
            case "getGoodsTypeList":
                return table("goods_types");
            case "getFamerActiveList":
                return page(sortDescending(where("farmer_actives"), "create_time"), request);
            default:
                throw new Fail(404, "接口不存在");
        }
    }

    static JsonElement addOrder(Request request) {
        JsonObject goods = findOrFail("goods", request.integer("goods_id", 0));
        JsonObject order = new JsonObject();
        int amount = request.integer("amount", 0);
        int total = goods.get("current_price").getAsInt() * amount + goods.get("post_fee").getAsInt();
        String payWay = request.string("pay_way");
        String orderNo = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + nextId("orders");
        if (amount < 1 || request.integer("total_price", -1) != total) {
            throw new Fail(400, "订单金额不正确");
        }
        if (!payWay.equals("alipay") && !payWay.equals("weixinApp")) {
            throw new Fail(400, "不支持的支付方式");
        }
        order.add("user_id", request.user.get("id"));
        order.add("goods_id", goods.get("id"));
        order.addProperty("amount", amount);
        order.addProperty("pay_price", total);
        order.addProperty("order_no", orderNo);
        // Orders start at status 0 and no payment notice ever arrives here to change that. So only
        // seeded orders can be at status 2, the one confirmOrderReceive accepts.
        order.addProperty("status", 0);
        order.addProperty("pay_way", payWay);
        order.addProperty("create_time", now());
        for (String field : new String[]{"customer_name", "customer_phone", "customer_address"}) {
            if (request.string(field).trim().isEmpty()) {
                throw new Fail(400, "请填写收货信息");
            }
            order.addProperty(field, request.string(field).trim());
        }
        add("orders", order);
        request.message = "下单成功";
        if (payWay.equals("alipay")) {
            // This order string carries only out_trade_no, subject and total_fee. It lacks the
            // partner, seller_id, notify_url, sign and sign_type fields an Alipay order string
            // has, and the PayTask stub ignores it anyway.
            return new JsonPrimitive("out_trade_no=\"" + orderNo + "\"&subject=\"" + goods.get("name").getAsString()
                    + "\"&total_fee=\"" + String.format(Locale.ROOT, "%.2f", total / 100.0) + "\"");
        }
        JsonObject payRequest = new JsonObject();
        String nonce = Long.toHexString(RANDOM.nextLong());
        String timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        payRequest.addProperty("appId", "wxtravelstub");
        payRequest.addProperty("partnerId", "1900000109");
        // The app id, partner id and package value are fixed. The prepay id is just "wx" plus the
        // order number, not one issued by WeChat Pay's unified order service.
        payRequest.addProperty("prepayId", "wx" + orderNo);
        payRequest.addProperty("nonceStr", nonce);
        payRequest.addProperty("timeStamp", timeStamp);
        payRequest.addProperty("packageValue", "Sign=WXPay");
        // The sign is the upper-case hex of a Java String hash of order number, nonce and
        // timestamp. It is not the MD5 or HMAC-SHA256 signature over the sorted fields that WeChat
        // Pay checks; the WeChat stub never sends the request.
        payRequest.addProperty("sign", Integer.toHexString((orderNo + nonce + timeStamp).hashCode()).toUpperCase());
        return payRequest;
    }

    static JsonArray table(String tableName) {
        return store.getAsJsonArray(tableName);
    }

    static int id(JsonElement row) {
        return row.getAsJsonObject().get("id").getAsInt();
    }

    static JsonObject find(String tableName, int id) {
        for (JsonElement row : table(tableName)) {
            if (id(row) == id) {
                return row.getAsJsonObject();
            }
        }
        return null;
    }

    static JsonObject findOrFail(String tableName, int id) {
        JsonObject row = find(tableName, id);
        if (row == null) {
            throw new Fail(404, "内容不存在");
        }
        return row;
    }

    static int nextId(String tableName) {
        int maxId = 0;
        for (JsonElement row : table(tableName)) {
            maxId = Math.max(maxId, id(row));
        }
        return maxId + 1;
    }

    static void add(String tableName, JsonObject row) {
        row.addProperty("id", nextId(tableName));
        table(tableName).add(row);
    }

    /** Rows whose fields equal the given key/value pairs (a missing field counts as 0). */
    static List<JsonElement> where(String tableName, Object... keysAndValues) {
        List<JsonElement> rows = new ArrayList<>();
        for (JsonElement row : table(tableName)) {
            if (matches(row.getAsJsonObject(), keysAndValues)) {
                rows.add(row);
            }
        }
        return rows;
    }

    static boolean matches(JsonObject row, Object... keysAndValues) {
        for (int k = 0; k < keysAndValues.length; k += 2) {
            JsonElement value = row.get((String) keysAndValues[k]);
            if (!String.valueOf(keysAndValues[k + 1]).equals(value == null ? "0" : value.getAsString())) {
                return false;
            }
        }
        return true;
    }

    /** All rows, narrowed by each of the keys the request sends (type 0 means all). */
    static List<JsonElement> filter(String tableName, Request request, String... keys) {
        List<JsonElement> rows = where(tableName);
        for (String key : keys) {
            if (request.params.containsKey(key) && !(key.equals("type") && request.integer(key, 0) == 0)) {
                rows.retainAll(where(tableName, key, request.integer(key, 0)));
            }
        }
        return rows;
    }

    static List<JsonElement> sortDescending(List<JsonElement> rows, String key) {
        rows.sort((first, second) -> {
            JsonPrimitive firstValue = first.getAsJsonObject().getAsJsonPrimitive(key);
            JsonPrimitive secondValue = second.getAsJsonObject().getAsJsonPrimitive(key);
            if (firstValue.isNumber()) {
                return Double.compare(secondValue.getAsDouble(), firstValue.getAsDouble());
            }
            return secondValue.getAsString().compareTo(firstValue.getAsString());
        });
        return rows;
    }

    static JsonObject page(List<JsonElement> rows, Request request) {
        return page(rows, request.integer("page", 1), request.integer("pageSize", 10));
    }

    /** {result:[...]}, page 1-based; offsets in long so pageSize 2147483647 works. */
    static JsonObject page(List<JsonElement> rows, int page, int size) {
        JsonArray result = new JsonArray();
        long from = Math.max(0, (page - 1L) * size);
        for (long index = from; index < rows.size() && index < from + size; index++) {
            result.add(rows.get((int) index));
        }
        JsonObject data = new JsonObject();
        data.add("result", result);
        return data;
    }

    static String nameOf(JsonObject item) {
        for (String key : new String[]{"name", "title", "surround_name"}) {
            if (item.has(key)) {
                return item.get(key).getAsString();
            }
        }
        return "";
    }

    static String iconOf(JsonObject item) {
        for (Map.Entry<String, JsonElement> field : item.entrySet()) {
            if (field.getKey().endsWith("_icon")) {
                return field.getValue().getAsString();
            }
        }
        return "";
    }

    static JsonObject requestedItem(String[] tables, Request request) {
        int type = request.integer("type", 0);
        JsonObject item = null;
        if (type > 0 && type < tables.length && tables[type] != null) {
            item = find(tables[type], request.integer("type_id", 0));
        }
        if (item == null) {
            throw new Fail(404, "内容不存在");
        }
        return item;
    }

    /** A new row {user_id, type, type_id} from the caller and the request. */
    static JsonObject newUserRow(Request request) {
        JsonObject row = new JsonObject();
        row.add("user_id", request.user.get("id"));
        row.addProperty("type", request.integer("type", 0));
        row.addProperty("type_id", request.integer("type_id", 0));
        return row;
    }

    static List<JsonElement> requestedFavorites(Request request) {
        return where("favorites", "user_id", id(request.user), "type", request.integer("type", 0),
                "type_id", request.integer("type_id", 0));
    }

    static JsonObject userOrder(Request request) {
        JsonObject order = find("orders", request.integer("order_id", 0));
        if (order == null || order.get("user_id").getAsInt() != id(request.user)) {
            throw new Fail(404, "订单不存在");
        }
        return order;
    }

    /** An order as OrderVo: the row plus goods_name and goods_image (the app words the status itself). */
    static JsonObject orderVo(JsonObject order) {
        JsonObject orderVo = order.deepCopy();
        JsonObject goods = find("goods", order.get("goods_id").getAsInt());
        orderVo.addProperty("goods_name", goods == null ? "" : nameOf(goods));
        orderVo.addProperty("goods_image", goods == null ? "" : iconOf(goods));
        return orderVo;
    }

    static String requiredContent(Request request) {
        String content = request.string("content").trim();
        if (content.isEmpty()) {
            throw new Fail(400, "请输入内容");
        }
        return content;
    }

    static String requiredPhone(Request request) {
        String phone = request.string("mobilephone").trim();
        if (!phone.matches("1\\d{10}")) {
            throw new Fail(400, "请输入正确的手机号");
        }
        return phone;
    }

    static JsonObject userByPhone(String phone) {
        List<JsonElement> users = where("users", "mobilephone", phone);
        return users.isEmpty() ? null : users.get(0).getAsJsonObject();
    }

    /** {token, user}; the user without its token. */
    static JsonObject session(JsonObject user, boolean newToken) {
        if (newToken || !user.has("token")) {
            user.addProperty("token", Long.toHexString(RANDOM.nextLong()) + Long.toHexString(RANDOM.nextLong()));
        }
        JsonObject session = new JsonObject();
        JsonObject publicUser = user.deepCopy();
        publicUser.remove("token");
        session.add("token", user.get("token"));
        session.add("user", publicUser);
        return session;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static synchronized String upload(String name, byte[] bytes) throws IOException {
        String fileName = ++uploadCount + "_" + name.replaceAll("[^A-Za-z0-9._-]", "_");
        Files.write(uploadDir.resolve(fileName), bytes);
        return "upload/" + fileName;
    }

    static void serve(HttpExchange exchange, String relativePath) throws IOException {
        byte[] body = null;
        Matcher htmlPage = HTML_PAGE.matcher(relativePath);
        if (htmlPage.matches()) {
            synchronized (TravelServer.class) {
                JsonObject item = find(htmlPage.group(1), Integer.parseInt(htmlPage.group(2)));
                String text = "";
                for (String key : new String[]{"attraction_intro", "description", "content", "special_desc"}) {
                    if (item != null && item.has(key)) {
                        text = item.get(key).getAsString();
                    }
                }
                if (item != null) {
                    body = ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + nameOf(item) + "</title></head><body><h2>"
                            + nameOf(item) + "</h2>" + text + "</body></html>").getBytes(UTF_8);
                }
            }
        } else {
            Path file = file(relativePath);
            if (file != null && Files.isRegularFile(file)) {
                body = Files.readAllBytes(file);
            }
        }
        if (body == null) {
            send(exchange, 404, "text/plain", "not found".getBytes(UTF_8));
        } else {
            send(exchange, 200, contentType(relativePath.substring(relativePath.lastIndexOf('.') + 1)), body);
        }
    }

    static String contentType(String extension) {
        switch (extension) {
            case "png":
                return "image/png";
            case "jpg":
                return "image/jpeg";
            case "html":
                return "text/html; charset=utf-8";
            case "wav":
                return "audio/wav";
            case "mp4":
                return "video/mp4";
            case "apk":
                return "application/vnd.android.package-archive";
            default:
                return "application/octet-stream";
        }
    }

    static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
    }

    static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg, null, false, false);
            this.code = code;
        }
    }

    /** The request fields: form-urlencoded or multipart (text parts decoded as UTF-8, file parts stored as uploads). */
    static class Request {
        final Map<String, String> params = new HashMap<>();
        final Map<String, String> files = new HashMap<>();
        String message = "成功";
        JsonObject user;

        Request(HttpExchange exchange) throws IOException {
            byte[] body = exchange.getRequestBody().readAllBytes();
            String query = exchange.getRequestURI().getRawQuery();
            String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType);
            if (query != null) {
                form(query);
            }
            if (contentType.startsWith("multipart/") && boundary.find()) {
                multipart(new String(body, ISO_8859_1), boundary.group(1));
            } else {
                form(new String(body, UTF_8));
            }
        }

        void form(String encoded) throws IOException {
            for (String pair : encoded.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                String[] keyAndValue = pair.split("=", 2);
                String key = URLDecoder.decode(keyAndValue[0], "UTF-8");
                params.put(key, keyAndValue.length > 1 ? URLDecoder.decode(keyAndValue[1], "UTF-8") : "");
            }
        }

        void multipart(String body, String boundary) throws IOException {
            for (String part : body.split(Pattern.quote("--" + boundary))) {
                int headEnd = part.indexOf("\r\n\r\n");
                if (headEnd < 0) {
                    continue;
                }
                String head = part.substring(0, headEnd);
                String value = part.substring(headEnd + 4);
                if (value.endsWith("\r\n")) {
                    value = value.substring(0, value.length() - 2);
                }
                Matcher name = PART_NAME.matcher(head);
                Matcher fileName = PART_FILENAME.matcher(head);
                if (!name.find()) {
                    continue;
                }
                if (fileName.find()) {
                    files.put(name.group(1), upload(fileName.group(1), value.getBytes(ISO_8859_1)));
                } else {
                    params.put(name.group(1), new String(value.getBytes(ISO_8859_1), UTF_8));
                }
            }
        }

        String string(String key) {
            return params.getOrDefault(key, "");
        }

        int integer(String key, int defaultValue) {
            String value = string(key).trim();
            return value.isEmpty() ? defaultValue : Integer.parseInt(value);
        }
    }
}
