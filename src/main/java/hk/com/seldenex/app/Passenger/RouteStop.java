/*
 * Holds one stop's place on a route as immutable fields: the route and stop ids, the stop's
 * sequence, the weekday and holiday fares and the observe-only flag.
 */
package hk.com.seldenex.app.Passenger;

public class RouteStop {

    private final int routeId;
    private final int stopSequence;
    private final int stopId;
    private final float fare;
    private final float fareHoliday;
    private final boolean someDepartureObserveOnly;

    public RouteStop(int routeId, int stopSequence, int stopId, float fare, float fareHoliday, boolean someDepartureObserveOnly) {
        this.routeId = routeId;
        this.stopSequence = stopSequence;
        this.stopId = stopId;
        this.fare = fare;
        this.fareHoliday = fareHoliday;
        this.someDepartureObserveOnly = someDepartureObserveOnly;
    }

    /**
     * Id-only form: sequence and both fares are -1 and the flag is false, so the stop list's
     * positive-fare checks show no fare for it.
     */
    public RouteStop(int routeId, int stopId) {
        this.routeId = routeId;
        this.stopSequence = -1;
        this.stopId = stopId;
        this.fare = -1f;
        this.fareHoliday = -1f;
        this.someDepartureObserveOnly = false;
    }

    public int getRouteId() {
        return routeId;
    }

    public int getStopSequence() {
        return stopSequence;
    }

    public int getStopId() {
        return stopId;
    }

    public float getFare() {
        return fare;
    }

    public float getFareHoliday() {
        return fareHoliday;
    }

    public boolean isSomeDepartureObserveOnly() {
        return someDepartureObserveOnly;
    }
}
