/*
 * Stand-in server, app.php: the app's launch check and the route data it hands out.
 */
package stubserver;

import org.json.JSONObject;

public class AppApi implements StubServer.Api {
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
            default:
                return new StubServer.Reply(400, "text/plain", "unknown action");
        }
    }
}
