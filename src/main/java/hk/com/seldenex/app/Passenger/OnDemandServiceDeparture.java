/*
 * Serializable value object for one on-demand service departure: its time, confirmation state,
 * booking counts, available seats and a list of fares per passenger type. The shorter constructor
 * leaves the stop id at -1, availableSeat at 0 and the fare list empty. The longer one sets every
 * field from its arguments. The nested Fare class holds three name variants and picks one per
 * Locale, using the same zh/HK rule the service description request uses to choose its language
 * code.
 */
package hk.com.seldenex.app.Passenger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class OnDemandServiceDeparture implements Serializable {
    /**
     * A fixed serialVersionUID lets serialized instances be read back as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    private int departureId;
    /**
     * Set to -1 by the shorter constructor when no stop is known.
     */
    private int departureStopId;
    private Calendar time;
    private boolean confirmed;
    private int minimumPassengerBooked;
    private int passengerBooked;
    private Calendar lastConfirmTime;
    /**
     * Not set by the shorter constructor, so it stays at the int default of 0 there.
     */
    private int availableSeat;
    /**
     * The shorter constructor gives this a new empty list. The longer one stores the caller's
     * list.
     */
    private ArrayList<Fare> fares;

    /*-------- 構造函數 --------*/
    public OnDemandServiceDeparture(int departureId,
                                    Calendar time,
                                    boolean confirmed,
                                    int minimumPassengerBooked,
                                    int passengerBooked,
                                    Calendar lastConfirmTime) {
        this.departureId = departureId;
        // -1 marks that no departure stop was supplied.
        this.departureStopId = -1;
        this.time = time;
        this.confirmed = confirmed;
        this.minimumPassengerBooked = minimumPassengerBooked;
        this.passengerBooked = passengerBooked;
        this.lastConfirmTime = lastConfirmTime;
        // A fresh list, so getFares returns a non-null empty list for objects built this way until
        // setFares replaces it.
        this.fares = new ArrayList<>();
    }

    public OnDemandServiceDeparture(int departureId,
                                    int departureStopId,
                                    Calendar time,
                                    boolean confirmed,
                                    int minimumPassengerBooked,
                                    int passengerBooked,
                                    Calendar lastConfirmTime,
                                    int availableSeat,
                                    ArrayList<Fare> fares) {
        this.departureId            = departureId;
        this.departureStopId        = departureStopId;
        this.time                   = time;
        this.confirmed              = confirmed;
        this.minimumPassengerBooked = minimumPassengerBooked;
        this.passengerBooked        = passengerBooked;
        this.lastConfirmTime        = lastConfirmTime;
        this.availableSeat          = availableSeat;
        // The caller's list is stored by reference, not copied, so later changes to it show
        // through getFares. A null argument is stored as null.
        this.fares                  = fares;
    }

    /*-------- Getter / Setter --------*/
    public int getAvailableSeat() {
        return availableSeat;
    }

    public void setAvailableSeat(int availableSeat) {
        this.availableSeat = availableSeat;
    }

    public int getDepartureId() {
        return departureId;
    }

    public void setDepartureId(int departureId) {
        this.departureId = departureId;
    }

    public int getDepartureStopId() {
        return departureStopId;
    }

    public void setDepartureStopId(int departureStopId) {
        this.departureStopId = departureStopId;
    }

    /**
     * Returns the stored Calendar itself, so changing the returned object changes this departure's
     * time.
     */
    public Calendar getTime() {
        return time;
    }

    public void setTime(Calendar time) {
        this.time = time;
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    public void setConfirmed(boolean confirmed) {
        this.confirmed = confirmed;
    }

    public int getMinimumPassengerBooked() {
        return minimumPassengerBooked;
    }

    public void setMinimumPassengerBooked(int minimumPassengerBooked) {
        this.minimumPassengerBooked = minimumPassengerBooked;
    }

    public int getPassengerBooked() {
        return passengerBooked;
    }

    public void setPassengerBooked(int passengerBooked) {
        this.passengerBooked = passengerBooked;
    }

    /**
     * Also the stored Calendar itself, so the same sharing applies as for getTime.
     */
    public Calendar getLastConfirmTime() {
        return lastConfirmTime;
    }

    public void setLastConfirmTime(Calendar lastConfirmTime) {
        this.lastConfirmTime = lastConfirmTime;
    }

    public ArrayList<Fare> getFares() {
        return fares;
    }

    public void setFares(ArrayList<Fare> fares) {
        this.fares = fares;
    }

    /*-------- 內部類 Fare --------*/
    public static class Fare implements Serializable {
        private String type;
        private String typeName_C;
        private String typeName_S;
        private String typeName_E;
        /**
         * A boxed Double, so it can hold null, and unboxing a null value into a double would throw
         * NullPointerException.
         */
        private Double unitAmount;
        private int quantity;

        public Fare(String type,
                    String typeName_C,
                    String typeName_S,
                    String typeName_E,
                    Double unitAmount,
                    int quantity) {
            this.type        = type;
            this.typeName_C  = typeName_C;
            this.typeName_S  = typeName_S;
            this.typeName_E  = typeName_E;
            this.unitAmount  = unitAmount;
            this.quantity    = quantity;
        }

        public String getTypeName_C() { return typeName_C; }
        public void setTypeName_C(String typeName_C) { this.typeName_C = typeName_C; }

        public String getTypeName_E() { return typeName_E; }
        public void setTypeName_E(String typeName_E) { this.typeName_E = typeName_E; }

        public Double getUnitAmount() { return unitAmount; }
        public void setUnitAmount(Double unitAmount) { this.unitAmount = unitAmount; }

        public String getType() { return type; }
        public void setType(String type) { this.type = type; }

        public String getTypeName_S() { return typeName_S; }
        public void setTypeName_S(String typeName_S) { this.typeName_S = typeName_S; }

        public int getQuantity() { return quantity; }
        public void setQuantity(int quantity) { this.quantity = quantity; }

        /** 根據 locale 返回相應語言的 typeName */
        public String getTypeName(Locale locale) {
            // Example: zh_HK returns the _C name, zh_TW and zh_CN return the _S name, and en_HK or
            // fr_FR return the _E name. A Chinese locale with an empty country also falls to _S.
            switch (locale.getLanguage()) {
                case "zh":
                    switch (locale.getCountry()) {
                        case "HK":
                            return getTypeName_C();
                        default:
                            return getTypeName_S();
                    }
                default:
                    return getTypeName_E();
            }
        }
    }
}
