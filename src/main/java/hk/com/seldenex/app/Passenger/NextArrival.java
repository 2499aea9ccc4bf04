/*
 * Holds one arrival prediction: a fixed stop and route, plus a route variant, arrival time text, a
 * last-update value and three flags that setters can change later. The five-argument constructor
 * leaves departed, noGPS and wheelChair false, and the eight-argument one sets them as given.
 */
package hk.com.seldenex.app.Passenger;

public class NextArrival {
    /**
     * Final, so an instance keeps the stop and route it was built with, while every other field
     * can be replaced through its setter.
     */
    private final Stop stop;
    private final Route route;
    private String routeVariant;
    /**
     * Kept as text exactly as given; nothing here parses or checks it.
     */
    private String arrivalTime;
    /**
     * A plain long with no unit checked here; callers decide what it measures.
     */
    private long arrivalTimeLastUpdate;
    private boolean departed, noGPS, wheelChair;

    public NextArrival(Stop stop, Route route, String routeVariant, String arrivalTime, long arrivalTimeLastUpdate) {
        this.stop = stop;
        this.route = route;
        this.routeVariant = routeVariant;
        this.arrivalTime = arrivalTime;
        this.arrivalTimeLastUpdate = arrivalTimeLastUpdate;
    }

    /**
     * Same as the five-argument constructor, but also sets the three flags.
     */
    public NextArrival(Stop stop, Route route, String routeVariant, String arrivalTime, long arrivalTimeLastUpdate, boolean departed, boolean noGPS, boolean wheelChair) {
        this.stop = stop;
        this.route = route;
        this.routeVariant = routeVariant;
        this.arrivalTime = arrivalTime;
        this.arrivalTimeLastUpdate = arrivalTimeLastUpdate;
        this.departed = departed;
        this.noGPS = noGPS;
        this.wheelChair = wheelChair;
    }

    public Stop getStop() {
        return stop;
    }

    public Route getRoute() {
        return route;
    }

    public String getRouteVariant() {
        return routeVariant;
    }

    public void setRouteVariant(String routeVariant) {
        this.routeVariant = routeVariant;
    }

    public String getArrivalTime() {
        return arrivalTime;
    }

    public void setArrivalTime(String arrivalTime) {
        this.arrivalTime = arrivalTime;
    }

    public long getArrivalTimeLastUpdate() {
        return arrivalTimeLastUpdate;
    }

    public void setArrivalTimeLastUpdate(long arrivalTimeLastUpdate) {
        this.arrivalTimeLastUpdate = arrivalTimeLastUpdate;
    }

    public boolean isDeparted() {
        return departed;
    }

    public void setDeparted(boolean departed) {
        this.departed = departed;
    }

    public boolean isNoGPS() {
        return noGPS;
    }

    public void setNoGPS(boolean noGPS) {
        this.noGPS = noGPS;
    }

    public boolean isWheelChair() {
        return wheelChair;
    }

    public void setWheelChair(boolean wheelChair) {
        this.wheelChair = wheelChair;
    }
}
