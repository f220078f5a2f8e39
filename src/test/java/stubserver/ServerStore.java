package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.file.Path;

/** What the tests read of the server replacement's store (copies, taken under the server's lock). */
public class ServerStore {

    /** A copy of a store entry: a table ("users", "orders", "favorites", "comments", "messages", "refunds", "attractions", ...), "codes" or "app_access". */
    public static JsonElement store(String key) {
        synchronized (TravelServer.class) {
            return TravelServer.store.get(key).deepCopy();
        }
    }

    /** A copy of one row of a table, or null. */
    public static JsonObject row(String table, int id) {
        synchronized (TravelServer.class) {
            JsonObject row = TravelServer.find(table, id);
            return row == null ? null : row.deepCopy();
        }
    }

    /** Puts value in place of a store entry and returns the old one, to put back after: an empty JsonArray empties a table, JsonNull makes every call that reads it fail (a 500, which the app reads as ""). */
    public static JsonElement swap(String key, JsonElement value) {
        synchronized (TravelServer.class) {
            JsonElement old = TravelServer.store.get(key);
            TravelServer.store.add(key, value);
            return old;
        }
    }

    public static int accessCount() {
        synchronized (TravelServer.class) {
            return TravelServer.store.get("app_access").getAsInt();
        }
    }

    /** The last validation code issued for the phone, or null. */
    public static String lastCode(String phone) {
        synchronized (TravelServer.class) {
            JsonObject issued = TravelServer.store.getAsJsonObject("codes").getAsJsonObject(phone);
            return issued == null ? null : issued.get("code").getAsString();
        }
    }

    /** The file behind a served relative path (e.g. an uploaded avatar or refund photo "upload/..."), or null outside the served dirs. */
    public static Path file(String relativePath) {
        return TravelServer.file(relativePath);
    }
}
