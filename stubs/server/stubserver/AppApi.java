/*
 * Stand-in server, app.php: the app's launch check and the route data it hands out.
 */
package stubserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppApi implements StubServer.Api {
    /** The devices registered for pushes: token to language (TC, SC or EN). */
    public final Map<String, String> pushTokens = new ConcurrentHashMap<>();
    /** Version codes below this one get the update prompt (mode -1). */
    public int latestVersionCode = 1;
    /** A notice shown at launch; empty for none. */
    public String launchTitle = "";
    public String launchMessage = "";
    private JSONObject database;
    /** When set, getDatabase fails as a broken download does. */
    public boolean databaseUnavailable;

    AppApi(JSONObject database) {
        this.database = database;
    }

    /** Publishes a new data set; its version must sort after the current one to be downloaded. */
    public synchronized void publishDatabase(JSONObject database) {
        this.database = database;
    }

    public synchronized JSONObject database() {
        return database;
    }

    /** The route with this id in the current data, or null. */
    public synchronized JSONObject route(int routeId) throws Exception {
        return find(database.getJSONArray("routes"), "route_id", routeId);
    }

    public synchronized JSONObject stop(int stopId) throws Exception {
        return find(database.getJSONArray("stops"), "stop_id", stopId);
    }

    /** The route's stops ({"route_stop" fields}), in their sequence. */
    public synchronized List<JSONObject> routeStops(int routeId) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        JSONArray all = database.getJSONArray("route_stops");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getInt("route_id") == routeId) list.add(all.getJSONObject(i));
        }
        list.sort((a, b) -> Integer.compare(a.optInt("stop_sequence"), b.optInt("stop_sequence")));
        return list;
    }

    private static JSONObject find(JSONArray array, String key, int id) throws Exception {
        for (int i = 0; i < array.length(); i++) {
            if (array.getJSONObject(i).getInt(key) == id) return array.getJSONObject(i);
        }
        return null;
    }

    /** A route or stop name in the request's language: the _c, _s or _e column. */
    static String localized(JSONObject row, String column, String language) {
        return row.optString(column + (language.equals("tc") ? "_c" : language.equals("sc") ? "_s" : "_e"));
    }

    @Override
    public synchronized StubServer.Reply answer(StubServer.Request request) throws Exception {
        switch (request.action) {
            case "launch":
                return StubServer.Reply.json(new JSONObject()
                        .put("mode", request.body.optInt("versionCode") < latestVersionCode ? -1 : 0)
                        .put("title", launchTitle)
                        .put("message", launchMessage));
            case "getDatabaseVersion":
                return StubServer.Reply.json(new JSONObject().put("version", database.getString("version")));
            case "getDatabase":
                if (databaseUnavailable) return new StubServer.Reply(503, "text/plain", "unavailable");
                return StubServer.Reply.json(database);
            case "registerPushNotification":
                pushTokens.put(request.body.getString("token"), request.body.optString("language", "EN"));
                return StubServer.Reply.json(new JSONObject().put("error", 0));
            case "unregisterPushNotification":
                pushTokens.remove(request.body.getString("token"));
                return StubServer.Reply.json(new JSONObject().put("error", 0));
            default:
                return new StubServer.Reply(400, "text/plain", "unknown action");
        }
    }
}
