/*
 * Holds one stop: its id and district id, name and location text in three language variants, and
 * coordinates. All fields are final and set once in the constructor, and the class implements
 * Serializable. SplashActivity's overwriteDatabase builds one for each entry of the "stops" array.
 */
package hk.com.seldenex.app.Passenger;

import java.io.Serializable;
import java.util.Locale;

public class Stop implements Serializable {

    private final int stopId;
    /**
     * Id of the StopDistrict this stop belongs to; this class does not check it against the
     * district table.
     */
    private final int stopDistrictId;
    private final String stopName_C;
    private final String stopName_S;
    private final String stopName_E;
    private final String stopLocation_C;
    private final String stopLocation_S;
    private final String stopLocation_E;
    private final double latitude;
    private final double longitude;

    public Stop(int stopId, int stopDistrictId, String stopName_C, String stopName_S, String stopName_E, String stopLocation_C, String stopLocation_S, String stopLocation_E, double latitude, double longitude) {
        this.stopId = stopId;
        this.stopDistrictId = stopDistrictId;
        this.stopName_C = stopName_C;
        this.stopName_S = stopName_S;
        this.stopName_E = stopName_E;
        this.stopLocation_C = stopLocation_C;
        this.stopLocation_S = stopLocation_S;
        this.stopLocation_E = stopLocation_E;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public int getStopId() {
        return stopId;
    }

    public int getStopDistrictId() {
        return stopDistrictId;
    }

    public String getStopName_C() {
        return stopName_C;
    }

    public String getStopName_S() {
        return stopName_S;
    }

    public String getStopName_E() {
        return stopName_E;
    }

    /**
     * Chooses a variant by locale. Language zh with country HK gives the _C text, zh with any
     * other or no country (zh-TW, zh-CN, plain zh) gives _S, and every other language gives _E.
     * Only language and country are read, so a script such as Hant is ignored.
     */
    public String getStopName(Locale locale) {
        switch (locale.getLanguage()) {
            case "zh":
                switch (locale.getCountry()) {
                    case "HK":
                        return getStopName_C();
                    default:
                        return getStopName_S();
                }
            default:
                return getStopName_E();
        }
    }

    public String getStopLocation_C() {
        return stopLocation_C;
    }

    public String getStopLocation_S() {
        return stopLocation_S;
    }

    public String getStopLocation_E() {
        return stopLocation_E;
    }

    /**
     * Applies the same locale rule as getStopName to the location text.
     */
    public String getStopLocation(Locale locale) {
        switch (locale.getLanguage()) {
            case "zh":
                switch (locale.getCountry()) {
                    case "HK":
                        return getStopLocation_C();
                    default:
                        return getStopLocation_S();
                }
            default:
                return getStopLocation_E();
        }
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
