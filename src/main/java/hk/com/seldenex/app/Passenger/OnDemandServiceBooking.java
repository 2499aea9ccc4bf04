/*
 * Immutable value holder: the constructor takes every field once, all of them final, and each
 * getter returns the stored value unchanged. No argument is checked, so a null route, stop,
 * departure or status passes straight through to whoever reads it.
 */
package hk.com.seldenex.app.Passenger;

/**
 * One booking of an on-demand trip, as the booking history lists it.
 */
public class OnDemandServiceBooking {
    /**
     * The int id is the kind of key MainActivity passes on as the "bookingId" extra; bookingNo is
     * a separate string kept alongside it.
     */
    private final int bookingId;
    private final String bookingNo;
    private final Route route;
    /**
     * Both stops are whole Stop objects rather than ids, so a reader needs no further lookup to
     * show them.
     */
    private final Stop pickupStop, dropoffStop;
    private final OnDemandServiceDeparture departure;
    private final double totalAmount;
    private final String status;

    public OnDemandServiceBooking(int bookingId, String bookingNo, Route route, Stop pickupStop, Stop dropoffStop, OnDemandServiceDeparture departure, double totalAmount, String status) {
        this.bookingId = bookingId;
        this.bookingNo = bookingNo;
        this.route = route;
        this.pickupStop = pickupStop;
        this.dropoffStop = dropoffStop;
        this.departure = departure;
        this.totalAmount = totalAmount;
        this.status = status;
    }

    public int getBookingId() {
        return bookingId;
    }

    public String getBookingNo() {
        return bookingNo;
    }

    public Route getRoute() {
        return route;
    }

    public Stop getPickupStop() {
        return pickupStop;
    }

    public Stop getDropoffStop() {
        return dropoffStop;
    }

    public OnDemandServiceDeparture getDeparture() {
        return departure;
    }

    public String getStatus() {
        return status;
    }
}
