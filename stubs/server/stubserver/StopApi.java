/*
 * Stand-in server, stop.php: estimated arrivals, worked out from the route data (the route's
 * stops and trip time) and the timetable this server holds: departures from the first stop every
 * 30 minutes from 06:00 to 23:30, or hourly from 00:30 to 05:30 on overnight routes. Answers both
 * request shapes the app sends: a "routeStops" batch, and a flat routeId/stopId.
 */
package stubserver;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StopApi implements StubServer.Api {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private final AppApi app;
    private final JSONArray stopMessages;

    StopApi(AppApi app, JSONArray stopMessages) {
        this.app = app;
        this.stopMessages = stopMessages;
    }

    @Override
    public synchronized StubServer.Reply answer(StubServer.Request request) throws Exception {
        if (!request.action.equals("estimatedArrivals")) return new StubServer.Reply(400, "text/plain", "unknown action");
        LocalDateTime now = LocalDateTime.now();
        String language = request.language();
        if (!request.body.has("routeStops")) {
            JSONArray arrivals = arrivals(request.body.optInt("routeId"), request.body.optInt("stopId"), now, language);
            return StubServer.Reply.json(arrivals == null ? new JSONObject() : new JSONObject().put("estimatedArrivals", arrivals));
        }
        JSONArray asked = request.body.getJSONArray("routeStops");
        JSONArray answered = new JSONArray();
        for (int i = 0; i < asked.length(); i++) {
            int routeId = asked.getJSONObject(i).getInt("routeId");
            int stopId = asked.getJSONObject(i).getInt("stopId");
            JSONObject routeStop = new JSONObject().put("routeId", routeId).put("stopId", stopId);
            JSONArray arrivals = arrivals(routeId, stopId, now, language);
            if (arrivals != null) routeStop.put("estimatedArrivals", arrivals);
            for (int m = 0; m < stopMessages.length(); m++) {
                JSONObject message = stopMessages.getJSONObject(m);
                if (message.getInt("routeId") == routeId && message.getInt("stopId") == stopId) {
                    routeStop.put("message", StubServer.text(message.getJSONObject("message"), language));
                }
            }
            answered.put(routeStop);
        }
        return StubServer.Reply.json(new JSONObject().put("routeStops", answered));
    }

    /** The next three arrivals of the route at the stop, or null when the route does not call there. */
    JSONArray arrivals(int routeId, int stopId, LocalDateTime now, String language) throws Exception {
        JSONObject route = app.route(routeId);
        List<JSONObject> stops = app.routeStops(routeId);
        int index = -1;
        for (int i = 0; i < stops.size() && index < 0; i++) if (stops.get(i).getInt("stop_id") == stopId) index = i;
        if (route == null || index < 0) return null;
        boolean overnight = route.getInt("overnight_route") == 1;
        int headway = overnight ? 60 : 30;
        int first = overnight ? 30 : 6 * 60, last = overnight ? 5 * 60 + 30 : 23 * 60 + 30;
        long offsetSeconds = stops.size() < 2 ? 0 : route.getInt("trip_time") * 60L * index / (stops.size() - 1);
        List<LocalDateTime[]> next = new ArrayList<>();
        for (int day = -1; day <= 1; day++) {
            LocalDateTime midnight = LocalDate.now().plusDays(day).atStartOfDay();
            for (int minute = first; minute <= last; minute += headway) {
                LocalDateTime departure = midnight.plusMinutes(minute);
                LocalDateTime arrival = departure.plusSeconds(offsetSeconds);
                if (arrival.isAfter(now)) next.add(new LocalDateTime[]{departure, arrival});
            }
        }
        JSONArray arrivals = new JSONArray();
        for (int i = 0; i < Math.min(3, next.size()); i++) {
            LocalDateTime departure = next.get(i)[0];
            arrivals.put(new JSONObject()
                    .put("estimatedArrivalTime", TIME.format(next.get(i)[1]))
                    .put("generateTime", TIME.format(now))
                    .put("routeVariantName", AppApi.localized(route, "route_name", language))
                    .put("departed", departure.isAfter(now) ? 0 : 1)
                    .put("noGPS", 0)
                    .put("wheelChair", departure.getMinute() == 0 ? 1 : 0));
        }
        return arrivals;
    }
}
