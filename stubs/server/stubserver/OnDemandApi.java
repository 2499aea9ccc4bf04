/*
 * Stand-in server, onDemandService.php with its payment and terms pages: on-demand routes with
 * their stops, daily departures and fares, and the bookings members make on them. Seats fall as
 * bookings are made; a departure is confirmed once its minimum of passengers has booked. Payment is
 * a billing service, which this stand-in does not provide: its page always answers unpaid.
 */
package stubserver;

import java.security.SecureRandom;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnDemandApi implements StubServer.Api {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final int BOOKABLE_DAYS = 7;
    private final SecureRandom random = new SecureRandom();
    private final MemberApi members;
    private final JSONObject data;
    /** Every booking made: its departure, stops and fares, member, and whether it is paid or cancelled. */
    public final List<JSONObject> bookings = new ArrayList<>();
    /** departureStopId to {departureId, pickup stop index}, handed out by listDeparture. */
    private final Map<Integer, int[]> departureStops = new HashMap<>();
    /** How far this server's clock runs ahead of the machine's. */
    public Duration clockOffset = Duration.ZERO;

    OnDemandApi(MemberApi members, JSONObject data) {
        this.members = members;
        this.data = data;
    }

    LocalDateTime now() {
        return LocalDateTime.now().plus(clockOffset);
    }

    private JSONObject route(int routeId) throws Exception {
        JSONArray routes = data.getJSONArray("routes");
        for (int i = 0; i < routes.length(); i++) if (routes.getJSONObject(i).getInt("routeId") == routeId) return routes.getJSONObject(i);
        return null;
    }

    private static JSONObject routeObject(JSONObject route) throws Exception {
        JSONObject object = new JSONObject().put("routeId", route.getInt("routeId")).put("routeNo", route.getString("routeNo"));
        for (String field : new String[]{"routeName", "additionalDescription"}) {
            JSONObject texts = route.getJSONObject(field);
            object.put(field + "_c", texts.getString("tc")).put(field + "_s", texts.getString("sc")).put(field + "_e", texts.getString("en"));
        }
        return object;
    }

    private static JSONObject stopObject(JSONObject stop) throws Exception {
        JSONObject object = new JSONObject().put("stopId", stop.getInt("stopId")).put("stopDistrictId", stop.getInt("stopDistrictId"))
                .put("latitude", stop.getDouble("latitude")).put("longitude", stop.getDouble("longitude"));
        for (String field : new String[]{"stopName", "stopLocation"}) {
            JSONObject texts = stop.getJSONObject(field);
            object.put(field + "_c", texts.getString("tc")).put(field + "_s", texts.getString("sc")).put(field + "_e", texts.getString("en"));
        }
        return object;
    }

    private static int stopIndex(JSONObject route, int stopId) throws Exception {
        JSONArray stops = route.getJSONArray("stops");
        for (int i = 0; i < stops.length(); i++) if (stops.getJSONObject(i).getInt("stopId") == stopId) return i;
        return -1;
    }

    /** A departure id names the route, the day (its epoch day modulo 10000) and the time of day. */
    private static int departureId(JSONObject route, LocalDate date, int timeIndex) throws Exception {
        return route.getInt("routeId") * 1000000 + (int) (date.toEpochDay() % 10000) * 100 + timeIndex;
    }

    private JSONObject routeOfDeparture(int departureId) throws Exception {
        return route(departureId / 1000000);
    }

    private static JSONObject timeOf(JSONObject route, int departureId) throws Exception {
        return route.getJSONArray("departures").getJSONObject(departureId % 100);
    }

    /** When the bus leaves the first stop, on the day nearest today that the id fits. */
    private LocalDateTime start(int departureId) throws Exception {
        long epochDay = (departureId % 1000000) / 100;
        LocalDate today = now().toLocalDate();
        LocalDate date = LocalDate.ofEpochDay(today.toEpochDay() - 5000 + Math.floorMod(epochDay - today.toEpochDay() + 5000, 10000));
        return date.atTime(LocalTime.parse(timeOf(routeOfDeparture(departureId), departureId).getString("time")));
    }

    private LocalDateTime timeAt(int departureId, int stopIndex) throws Exception {
        JSONObject stop = routeOfDeparture(departureId).getJSONArray("stops").getJSONObject(stopIndex);
        return start(departureId).plusMinutes(stop.getInt("minutesFromStart"));
    }

    private int booked(int departureId) throws Exception {
        int booked = timeOf(routeOfDeparture(departureId), departureId).getInt("bookedByOthers");
        for (JSONObject booking : bookings) {
            if (booking.getInt("departureId") == departureId && !booking.optBoolean("cancelled")) booked += passengers(booking);
        }
        return booked;
    }

    private static int passengers(JSONObject booking) throws Exception {
        int passengers = 0;
        JSONArray fares = booking.getJSONArray("fares");
        for (int i = 0; i < fares.length(); i++) passengers += fares.getJSONObject(i).getInt("quantity");
        return passengers;
    }

    private JSONObject departureObject(int departureId, int stopIndex) throws Exception {
        JSONObject route = routeOfDeparture(departureId);
        int booked = booked(departureId), minimum = route.getInt("minimumPassengers");
        JSONObject departure = new JSONObject().put("departureId", departureId)
                .put("time", TIME.format(timeAt(departureId, stopIndex))).put("confirmed", booked >= minimum ? 1 : 0);
        if (booked < minimum) {
            departure.put("minimumPassengerBooked", minimum).put("passengerBooked", booked)
                    .put("lastConfirmTime", TIME.format(start(departureId).minusHours(2)));
        }
        return departure;
    }

    /** The fares of a route for the quantities asked, priced by the route's unit amounts. */
    private static JSONArray pricedFares(JSONObject route, JSONArray asked) throws Exception {
        JSONArray priced = new JSONArray();
        JSONArray fares = route.getJSONArray("fares");
        for (int i = 0; i < fares.length(); i++) {
            JSONObject fare = fares.getJSONObject(i);
            int quantity = 0;
            for (int j = 0; asked != null && j < asked.length(); j++) {
                if (asked.getJSONObject(j).getString("type").equals(fare.getString("type"))) quantity = asked.getJSONObject(j).getInt("quantity");
            }
            JSONObject names = fare.getJSONObject("typeName");
            priced.put(new JSONObject().put("type", fare.getString("type")).put("typeName_c", names.getString("tc"))
                    .put("typeName_s", names.getString("sc")).put("typeName_e", names.getString("en"))
                    .put("unitAmount", fare.getDouble("unitAmount")).put("quantity", quantity)
                    .put("totalAmount", fare.getDouble("unitAmount") * quantity));
        }
        return priced;
    }

    private static double total(JSONArray fares) throws Exception {
        double total = 0;
        for (int i = 0; i < fares.length(); i++) total += fares.getJSONObject(i).getDouble("totalAmount");
        return Math.round(total * 100) / 100.0;
    }

    /** NOT_PAID until paid; PAID until the departure is confirmed, then CONFIRMED; or CANCELLED. */
    private String status(JSONObject booking) throws Exception {
        if (booking.optBoolean("cancelled")) return "CANCELLED";
        if (!booking.optBoolean("paid")) return "NOT_PAID";
        return departureObject(booking.getInt("departureId"), 0).getInt("confirmed") == 1 ? "CONFIRMED" : "PAID";
    }

    private JSONObject bookingObject(JSONObject booking) throws Exception {
        int departureId = booking.getInt("departureId");
        JSONObject route = routeOfDeparture(departureId);
        JSONArray stops = route.getJSONArray("stops");
        int pickup = booking.getInt("pickupStopIndex"), dropoff = booking.getInt("dropoffStopIndex");
        String status = status(booking);
        JSONObject object = new JSONObject().put("bookingId", booking.getInt("bookingId")).put("bookingNo", booking.getString("bookingNo"))
                .put("route", routeObject(route)).put("pickupStop", stopObject(stops.getJSONObject(pickup)))
                .put("dropoffStop", stopObject(stops.getJSONObject(dropoff))).put("departure", departureObject(departureId, pickup))
                .put("fares", booking.getJSONArray("fares")).put("totalAmount", total(booking.getJSONArray("fares"))).put("status", status);
        if (status.equals("CANCELLED")) object.put("cancellationFee", booking.getDouble("cancellationFee"));
        JSONArray tickets = new JSONArray();
        boolean tripDay = now().toLocalDate().equals(start(departureId).toLocalDate());
        JSONArray ticketList = booking.getJSONArray("tickets");
        for (int i = 0; i < ticketList.length(); i++) {
            JSONObject ticket = new JSONObject(ticketList.getJSONObject(i).toString());
            if (!ticket.getString("status").equals("USED")) ticket.put("status", status.equals("CONFIRMED") && tripDay ? "ACTIVE" : "NOT_ON_TRIP_DAY");
            tickets.put(ticket);
        }
        object.put("tickets", tickets).put("bus", bus(departureId, pickup, stops));
        return object;
    }

    /** Where the bus is: before it leaves, on its way (its position between two stops), or done. */
    private JSONObject bus(int departureId, int pickup, JSONArray stops) throws Exception {
        LocalDateTime now = now();
        LocalDateTime first = timeAt(departureId, 0), last = timeAt(departureId, stops.length() - 1);
        if (now.isBefore(first.minusMinutes(30))) return new JSONObject().put("status", "NOT_DEPARTED");
        if (now.isAfter(last)) return new JSONObject().put("status", "TRIP_ENDED");
        int leg = 0;
        while (leg < stops.length() - 2 && !now.isBefore(timeAt(departureId, leg + 1))) leg++;
        JSONObject from = stops.getJSONObject(leg), to = stops.getJSONObject(leg + 1);
        double span = Duration.between(timeAt(departureId, leg), timeAt(departureId, leg + 1)).getSeconds();
        double done = Math.max(0, Math.min(1, Duration.between(timeAt(departureId, leg), now).getSeconds() / Math.max(1, span)));
        double latitude = from.getDouble("latitude") + (to.getDouble("latitude") - from.getDouble("latitude")) * done;
        double longitude = from.getDouble("longitude") + (to.getDouble("longitude") - from.getDouble("longitude")) * done;
        double direction = (Math.toDegrees(Math.atan2(to.getDouble("longitude") - from.getDouble("longitude"), to.getDouble("latitude") - from.getDouble("latitude"))) + 360) % 360;
        return new JSONObject().put("status", "ON_THE_WAY").put("position", new JSONObject().put("updateTime", TIME.format(now))
                .put("latitude", latitude).put("longitude", longitude).put("direction", done > 0 ? direction : -1));
    }

    @Override
    public synchronized StubServer.Reply answer(StubServer.Request request) throws Exception {
        JSONObject body = request.body;
        String language = request.language();
        switch (request.file) {
            case "termsAndConditions.php":
                return StubServer.Reply.html("<html><body>" + StubServer.text(data.getJSONObject("termsAndConditions"), language) + "</body></html>");
            case "onDemandServicePayment.php":
                return StubServer.Reply.html(paymentPage(Integer.parseInt(request.query.getOrDefault("bookingId", "-1")), language));
            case "onDemandServicePaymentReturn.php":
                return StubServer.Reply.html("<html><body><p>" + (language.equals("en") ? "Payment not completed." : "付款未完成。") + "</p></body></html>");
            default:
                break;
        }
        JSONObject route = route(body.optInt("routeId", -1));
        switch (request.action) {
            case "listRoute": {
                JSONArray routes = new JSONArray();
                for (int i = 0; i < data.getJSONArray("routes").length(); i++) routes.put(routeObject(data.getJSONArray("routes").getJSONObject(i)));
                return StubServer.Reply.json(new JSONObject().put("routes", routes));
            }
            case "getRoute":
                return StubServer.Reply.json(new JSONObject().put("route", route == null ? null : routeObject(route)));
            case "listStop": {
                JSONArray stops = new JSONArray();
                for (int i = 0; route != null && i < route.getJSONArray("stops").length(); i++) stops.put(stopObject(route.getJSONArray("stops").getJSONObject(i)));
                return StubServer.Reply.json(new JSONObject().put("stops", stops));
            }
            case "listDate": {
                JSONArray dates = new JSONArray();
                int pickup = route == null ? -1 : stopIndex(route, body.optInt("pickupStopId"));
                for (int day = 0; pickup >= 0 && day < BOOKABLE_DAYS; day++) {
                    LocalDate date = now().toLocalDate().plusDays(day);
                    if (departures(route, date, pickup).length() > 0) dates.put(date.toString());
                }
                return StubServer.Reply.json(new JSONObject().put("dates", dates));
            }
            case "listDeparture": {
                int pickup = route == null ? -1 : stopIndex(route, body.optInt("pickupStopId"));
                JSONArray departures = pickup < 0 ? new JSONArray() : departures(route, LocalDate.parse(body.getString("date")), pickup);
                return StubServer.Reply.json(new JSONObject().put("departures", departures));
            }
            case "getRouteDetail":
                return StubServer.Reply.json(new JSONObject().put("routeDetail", new JSONObject()
                        .put("html", route == null ? "" : StubServer.text(route.getJSONObject("routeDetail"), language))));
            case "getServiceDescription":
                return StubServer.Reply.json(new JSONObject().put("serviceDescription", new JSONObject()
                        .put("html", StubServer.text(data.getJSONObject("serviceDescription"), language))));
            case "checkTotalAmount": {
                int[] departureStop = departureStops.get(body.optInt("departureStopId"));
                if (departureStop == null) return StubServer.Reply.json(new JSONObject().put("error", 1));
                JSONArray fares = pricedFares(routeOfDeparture(departureStop[0]), body.optJSONArray("fares"));
                return StubServer.Reply.json(new JSONObject().put("fares", fares).put("totalAmount", total(fares)));
            }
            default:
                break;
        }
        JSONObject member = members.member(request.sessionToken);
        if (member == null) return StubServer.Reply.unauthorized();
        switch (request.action) {
            case "createBooking":
                return StubServer.Reply.json(createBooking(member, body));
            case "listBooking": {
                JSONArray list = new JSONArray();
                for (int i = bookings.size() - 1; i >= 0; i--) {
                    if (bookings.get(i).getInt("memberId") == member.getInt("memberId")) list.put(bookingObject(bookings.get(i)));
                }
                return StubServer.Reply.json(new JSONObject().put("bookings", list));
            }
            case "getBooking": {
                JSONObject booking = booking(member, body.optInt("bookingId"));
                return StubServer.Reply.json(booking == null ? new JSONObject().put("error", 1) : new JSONObject().put("booking", bookingObject(booking)));
            }
            case "cancelBooking": {
                JSONObject booking = booking(member, body.optInt("bookingId"));
                if (booking == null || booking.optBoolean("cancelled")) return StubServer.Reply.json(new JSONObject().put("error", 1));
                int window = data.getInt("cancelWindowMinutes");
                if (now().plusMinutes(window).isAfter(timeAt(booking.getInt("departureId"), booking.getInt("pickupStopIndex")))) {
                    return StubServer.Reply.json(new JSONObject().put("error", -1).put("minutes", window));
                }
                booking.put("cancelled", true).put("cancellationFee", 0.0);
                return StubServer.Reply.json(new JSONObject().put("error", 0));
            }
            default:
                return new StubServer.Reply(400, "text/plain", "unknown action");
        }
    }

    /** The route's departures on a date that have not yet reached the pickup stop. */
    private JSONArray departures(JSONObject route, LocalDate date, int pickup) throws Exception {
        JSONArray list = new JSONArray();
        JSONArray times = route.getJSONArray("departures");
        for (int i = 0; i < times.length(); i++) {
            int departureId = departureId(route, date, i);
            if (!timeAt(departureId, pickup).isAfter(now())) continue;
            int departureStopId = departureStops.size() + 1;
            for (Map.Entry<Integer, int[]> entry : departureStops.entrySet()) {
                if (entry.getValue()[0] == departureId && entry.getValue()[1] == pickup) departureStopId = entry.getKey();
            }
            departureStops.put(departureStopId, new int[]{departureId, pickup});
            list.put(departureObject(departureId, pickup).put("departureStopId", departureStopId)
                    .put("availableSeat", Math.max(0, times.getJSONObject(i).getInt("seats") - booked(departureId)))
                    .put("fares", pricedFares(route, null)));
        }
        return list;
    }

    private JSONObject createBooking(JSONObject member, JSONObject body) throws Exception {
        int[] departureStop = departureStops.get(body.optInt("departureStopId"));
        if (departureStop == null) return new JSONObject().put("error", 1);
        int departureId = departureStop[0];
        JSONObject route = routeOfDeparture(departureId);
        int dropoff = stopIndex(route, body.optInt("dropoffStopId"));
        JSONArray fares = pricedFares(route, body.optJSONArray("fares"));
        int passengers = 0;
        for (int i = 0; i < fares.length(); i++) passengers += fares.getJSONObject(i).getInt("quantity");
        int seatsLeft = timeOf(route, departureId).getInt("seats") - booked(departureId);
        if (dropoff <= departureStop[1] || passengers < 1 || passengers > seatsLeft || !timeAt(departureId, departureStop[1]).isAfter(now())) {
            return new JSONObject().put("error", 1);
        }
        int bookingId = bookings.size() + 1;
        JSONArray tickets = new JSONArray();
        for (int i = 0; i < fares.length(); i++) {
            JSONObject fare = fares.getJSONObject(i);
            for (int n = 0; n < fare.getInt("quantity"); n++) {
                String token = Long.toHexString(random.nextLong());
                tickets.put(new JSONObject().put("token", token).put("qrcode", "ODS:" + bookingId + ":" + token).put("status", "NOT_ON_TRIP_DAY")
                        .put("typeName_c", fare.getString("typeName_c")).put("typeName_s", fare.getString("typeName_s")).put("typeName_e", fare.getString("typeName_e")));
            }
        }
        bookings.add(new JSONObject().put("bookingId", bookingId).put("bookingNo", String.format("ODS%s%04d", start(departureId).toLocalDate().toString().replace("-", ""), bookingId))
                .put("memberId", member.getInt("memberId")).put("departureId", departureId).put("pickupStopIndex", departureStop[1])
                .put("dropoffStopIndex", dropoff).put("fares", fares).put("tickets", tickets));
        return new JSONObject().put("error", 0).put("bookingId", bookingId);
    }

    private JSONObject booking(JSONObject member, int bookingId) throws Exception {
        for (JSONObject booking : bookings) {
            if (booking.getInt("bookingId") == bookingId && booking.getInt("memberId") == member.getInt("memberId")) return booking;
        }
        return null;
    }

    /** The stand-in for the billing service's page: it cannot take a payment and says so. */
    private String paymentPage(int bookingId, String language) throws Exception {
        JSONObject booking = null;
        for (JSONObject b : bookings) if (b.getInt("bookingId") == bookingId) booking = b;
        String returnUrl = "onDemandServicePaymentReturn.php?bookingId=" + bookingId + "&language=" + language;
        if (booking == null) return "<html><body><a href=\"" + returnUrl + "\">OK</a></body></html>";
        return "<html><body><h3>" + booking.getString("bookingNo") + "</h3><p>$" + total(booking.getJSONArray("fares")) + "</p>"
                + "<p>" + (language.equals("en") ? "Online payment is not available." : "暫未能提供網上付款。") + "</p>"
                + "<a href=\"" + returnUrl + "\">OK</a></body></html>";
    }
}
