/*
 * Stand-in for the Compass API server, the app's backend, which can't be had: a small HTTP server on
 * localhost (JDK com.sun.net.httpserver) whose data lives in memory, seeded from compass-data.json.
 * It serves event details and their database package, messaging channels, subscriptions, blocks and
 * carbon copies, feed post deletes and flags, attendee visibility and notifications.
 */
package stubs;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class CompassServer {
    private final JSONObject data;
    private final HttpServer server;
    public final Map<String, JSONObject> channels = new HashMap<>();
    public final Map<String, Set<String>> deviceChannels = new HashMap<>();
    public final Set<String> posts = new HashSet<>();
    public final Map<String, Integer> flags = new HashMap<>();
    public final Set<String> visibleUsers = new HashSet<>();
    public final List<JSONObject> carbonCopies = new ArrayList<>();
    public final Set<String> subscribedDevices = new HashSet<>();

    public CompassServer(String dataFile) throws Exception {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
        JSONArray seededPosts = data.getJSONArray("posts");
        for (int i = 0; i < seededPosts.length(); i++) {
            posts.add(seededPosts.getString(i));
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String raw = exchange.getRequestURI().getPath().substring(1);
            String[] path = raw.split("/");
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            JSONObject json = body.isEmpty() ? new JSONObject() : new JSONObject(body);
            String route = exchange.getRequestMethod() + " " + raw
                    .replaceAll("^(v2/events|v3/activity_feed/posts|v3/activity_feed/flags)/[^/]+", "$1/*")
                    .replaceAll("^v1/notifications/(?!subscribe$)[^/]+", "v1/notifications/*");
            switch (route) {
                case "GET v2/events/*/database":
                    databasePackage(exchange, path[2]);
                    break;
                case "GET v2/events/*": {
                    JSONObject event = event(path[2]);
                    respond(exchange, event == null ? 404 : 200, event == null ? "{}"
                            : new JSONObject().put("event", new JSONObject(event.toString())
                            .put("database_url", getBaseUrl() + "/v2/events/" + path[2] + "/database")).toString());
                    break;
                }
                case "PUT v3/messaging/channels":
                    respond(exchange, 200, channel(json).toString());
                    break;
                case "GET v3/messaging/subscriptions": {
                    JSONArray list = new JSONArray();
                    for (String name : deviceChannels.getOrDefault(query.get("device_id"), new HashSet<>())) {
                        list.put(channels.get(name));
                    }
                    respond(exchange, 200, new JSONObject().put("channels", list).toString());
                    break;
                }
                case "PUT v3/messaging/block": {
                    JSONObject channel = channels.get(json.optString("channel_oid"));
                    if (channel == null) {
                        respond(exchange, 404, "{}");
                        break;
                    }
                    Set<String> blocked = strings(channel.getJSONArray("blocked_by"));
                    if (json.getBoolean("block")) {
                        blocked.add(json.getString("user_oid"));
                    } else {
                        blocked.remove(json.getString("user_oid"));
                    }
                    channel.put("blocked_by", new JSONArray(blocked));
                    respond(exchange, 200, channel.toString());
                    break;
                }
                case "POST v3/messaging/carbon_copy":
                    if (json.optString("text").isEmpty() || json.optString("receiver_oid").isEmpty()) {
                        respond(exchange, 400, "{}");
                    } else {
                        carbonCopies.add(json);
                        respond(exchange, 200, "{}");
                    }
                    break;
                case "DELETE v3/activity_feed/posts/*":
                    respond(exchange, posts.remove(path[3]) ? 200 : 404, "{}");
                    break;
                case "POST v3/activity_feed/flags/*":
                case "DELETE v3/activity_feed/flags/*":
                    if (!posts.contains(path[3])) {
                        respond(exchange, 404, "{}");
                        break;
                    }
                    int count = flags.getOrDefault(path[3], 0) + (exchange.getRequestMethod().equals("POST") ? 1 : -1);
                    flags.put(path[3], Math.max(0, count));
                    respond(exchange, 200, new JSONObject().put("flags", flags.get(path[3])).toString());
                    break;
                case "PUT v3/attendees/visibility":
                    if (event(json.optString("event_oid")) == null) {
                        respond(exchange, 404, "{}");
                        break;
                    }
                    if (json.getBoolean("visible")) {
                        visibleUsers.add(json.getString("user_oid"));
                    } else {
                        visibleUsers.remove(json.getString("user_oid"));
                    }
                    respond(exchange, 200, "{}");
                    break;
                case "GET v1/notifications/subscribe":
                    subscribedDevices.add(query.get("apid"));
                    respond(exchange, 200, notifications(query.get("entity_oid"), query.get("since")).toString());
                    break;
                case "GET v1/notifications/*":
                    respond(exchange, 200, notifications(path[2], query.get("since")).toString());
                    break;
                default:
                    respond(exchange, 404, "{}");
            }
        } catch (Exception e) {
            respond(exchange, 500, "{\"error\": \"" + e.getClass().getSimpleName() + "\"}");
        }
    }

    private JSONObject event(String oid) throws JSONException {
        JSONArray events = data.getJSONArray("events");
        for (int i = 0; i < events.length(); i++) {
            if (events.getJSONObject(i).getString("oid").equals(oid)) {
                return events.getJSONObject(i);
            }
        }
        return null;
    }

    /** The channel of the given users, made on first request; the device is subscribed to it. */
    private JSONObject channel(JSONObject request) throws JSONException {
        TreeSet<String> users = strings(request.getJSONArray("user_oids"));
        String name = "channel-" + String.join("-", users);
        JSONObject channel = channels.get(name);
        if (channel == null) {
            JSONArray list = new JSONArray();
            for (String user : users) {
                list.put(new JSONObject().put("oid", user));
            }
            channel = new JSONObject().put("name", name).put("users", list).put("blocked_by", new JSONArray());
            channels.put(name, channel);
        }
        deviceChannels.computeIfAbsent(request.optString("device_id"), k -> new HashSet<>()).add(name);
        return channel;
    }

    /** The event's notifications created after since (yyyy-MM-ddTHH:mm:ssZ). */
    private JSONArray notifications(String eventOid, String since) throws JSONException {
        JSONArray all = data.getJSONObject("notifications").optJSONArray(eventOid);
        JSONArray found = new JSONArray();
        String after = since == null ? "" : since.replace('T', ' ').replace("Z", "");
        for (int i = 0; all != null && i < all.length(); i++) {
            if (all.getJSONObject(i).getString("created_at").compareTo(after) >= 0) {
                found.put(all.getJSONObject(i));
            }
        }
        return found;
    }

    /** Builds the event's SQLite database from its seeded rows and sends the file. */
    private void databasePackage(HttpExchange exchange, String eventOid) throws IOException, JSONException {
        JSONObject tables = data.getJSONObject("eventDatabases").optJSONObject(eventOid);
        if (tables == null) {
            respond(exchange, 404, "{}");
            return;
        }
        File file = File.createTempFile("event-" + eventOid, ".db");
        file.delete();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        for (Iterator<String> names = tables.keys(); names.hasNext(); ) {
            String table = names.next();
            JSONArray rows = tables.getJSONArray(table);
            Set<String> columns = new TreeSet<>();
            for (int i = 0; i < rows.length(); i++) {
                rows.getJSONObject(i).keys().forEachRemaining(columns::add);
            }
            columns.remove("oid");
            db.execSQL("CREATE TABLE " + table + " (oid TEXT PRIMARY KEY"
                    + (columns.isEmpty() ? "" : ", " + String.join(" TEXT, ", columns) + " TEXT") + ")");
            for (int i = 0; i < rows.length(); i++) {
                ContentValues values = new ContentValues();
                JSONObject row = rows.getJSONObject(i);
                for (Iterator<String> keys = row.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    values.put(key, row.getString(key));
                }
                db.insert(table, null, values);
            }
        }
        db.close();
        byte[] bytes = Files.readAllBytes(file.toPath());
        file.delete();
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static TreeSet<String> strings(JSONArray array) throws JSONException {
        TreeSet<String> set = new TreeSet<>();
        for (int i = 0; i < array.length(); i++) {
            set.add(array.getString(i));
        }
        return set;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        return in.readAllBytes();
    }

    private static void respond(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
