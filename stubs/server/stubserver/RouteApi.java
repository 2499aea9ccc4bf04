/*
 * Stand-in server, route.php and advertisement.php: a route's short messages and its fare table
 * page (built from the fares of the route's stops), and the advertisement shown on a route's
 * screen, from the notices this server holds.
 */
package stubserver;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RouteApi implements StubServer.Api {
    private final AppApi app;
    private final JSONArray shortMessages;
    private final JSONArray advertisements;

    RouteApi(AppApi app, JSONObject notices) throws Exception {
        this.app = app;
        this.shortMessages = notices.getJSONArray("shortMessages");
        this.advertisements = notices.getJSONArray("advertisements");
    }

    @Override
    public synchronized StubServer.Reply answer(StubServer.Request request) throws Exception {
        String language = request.language();
        int routeId = request.query.containsKey("routeId") ? Integer.parseInt(request.query.get("routeId")) : request.body.optInt("routeId", -1);
        switch (request.file + "?" + request.action) {
            case "route.php?listShortMessage": {
                JSONArray messages = new JSONArray();
                for (int i = 0; i < shortMessages.length(); i++) {
                    JSONObject message = shortMessages.getJSONObject(i);
                    if (message.getInt("routeId") == routeId) {
                        messages.put(new JSONObject().put("content", StubServer.text(message.getJSONObject("content"), language)));
                    }
                }
                return StubServer.Reply.json(new JSONObject().put("messages", messages));
            }
            case "route.php?getFareTable":
                return StubServer.Reply.html(fareTable(routeId, language));
            case "advertisement.php?get": {
                String html = "";
                for (int i = 0; i < advertisements.length(); i++) {
                    JSONObject advertisement = advertisements.getJSONObject(i);
                    if (advertisement.getString("place").equals(request.query.get("place")) && advertisement.optInt("routeId", routeId) == routeId) {
                        html = StubServer.text(advertisement.getJSONObject("html"), language);
                    }
                }
                return StubServer.Reply.json(new JSONObject().put("advertisement", new JSONObject().put("html", html)));
            }
            default:
                return new StubServer.Reply(400, "text/plain", "unknown action");
        }
    }

    /** One row for each stop the route calls at, with the fare from there on weekdays and holidays. */
    private String fareTable(int routeId, String language) throws Exception {
        JSONObject route = app.route(routeId);
        if (route == null) return "<html><body></body></html>";
        StringBuilder html = new StringBuilder("<html><body><h3>")
                .append(route.getString("route_no")).append(' ').append(AppApi.localized(route, "route_name", language))
                .append("</h3><table border=\"1\"><tr><th></th><th>$</th><th>$ *</th></tr>");
        List<JSONObject> stops = app.routeStops(routeId);
        for (JSONObject routeStop : stops) {
            if (routeStop.getDouble("fare") <= 0) continue;
            html.append("<tr><td>").append(AppApi.localized(app.stop(routeStop.getInt("stop_id")), "stop_name", language))
                    .append("</td><td>").append(routeStop.getDouble("fare"))
                    .append("</td><td>").append(routeStop.getDouble("fare_holiday")).append("</td></tr>");
        }
        return html.append("</table><p>* ").append(language.equals("en") ? "Sundays and public holidays" : "星期日及公眾假期")
                .append("</p></body></html>").toString();
    }
}
