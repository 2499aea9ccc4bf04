/*
 * Holds one route: its id, number, trip time and distance, two flags, and three language variants
 * each of name, extra description and timetable. Every field is final and set once in the
 * constructor. The locale getters choose a variant the same way: zh with country HK takes the _C
 * variant, any other zh country takes _S, and every other language takes _E. getRouteNameSpeak
 * builds on getRouteName, swapping ">" for a word meant to be read aloud.
 */
package hk.com.seldenex.app.Passenger;

import java.util.Locale;

public class Route {
    private final int routeId;
    private final String routeNo;
    private final String routeName_C, routeName_S, routeName_E;
    private final String additionalDescription_C, additionalDescription_S, additionalDescription_E;
    private final String timeTable_C, timeTable_S, timeTable_E;
    private final int tripTime;
    private final float tripDistance;
    private final boolean overnightRoute, specialRoute;

    /**
     * Values are stored as given with no checks, so a null passed here comes back unchanged from
     * the matching getters.
     */
    public Route(int routeId, String routeNo, String routeName_C, String routeName_S, String routeName_E, String additionalDescription_C, String additionalDescription_S, String additionalDescription_E, String timeTable_C, String timeTable_S, String timeTable_E, int tripTime, float tripDistance, boolean overnightRoute, boolean specialRoute) {
        this.routeId = routeId;
        this.routeNo = routeNo;
        this.routeName_C = routeName_C;
        this.routeName_S = routeName_S;
        this.routeName_E = routeName_E;
        this.additionalDescription_C = additionalDescription_C;
        this.additionalDescription_S = additionalDescription_S;
        this.additionalDescription_E = additionalDescription_E;
        this.timeTable_C = timeTable_C;
        this.timeTable_S = timeTable_S;
        this.timeTable_E = timeTable_E;
        this.tripTime = tripTime;
        this.tripDistance = tripDistance;
        this.overnightRoute = overnightRoute;
        this.specialRoute = specialRoute;
    }

    public int getRouteId() {
        return routeId;
    }

    public String getRouteNo() {
        return routeNo;
    }

    public String getRouteName_C() {
        return routeName_C;
    }

    public String getRouteName_S() {
        return routeName_S;
    }

    public String getRouteName_E() {
        return routeName_E;
    }

    /**
     * The language is switched first and the country only for zh, e.g. zh-TW gives the _S name, zh
     * with an empty country also falls to _S, and fr-FR gives the _E name.
     */
    public String getRouteName(Locale locale) {
        switch (locale.getLanguage()) {
            case "zh":
                switch (locale.getCountry()) {
                    case "HK":
                        return getRouteName_C();
                    case "CN":
                    default:
                        return getRouteName_S();
                }
            case "en":
            default:
                return getRouteName_E();
        }
    }

    /**
     * Every ">" in the chosen name is replaced without adding spaces, so "A > B" in English reads
     * "A to B" and relies on the spaces already around the ">".
     */
    public String getRouteNameSpeak(Locale locale) {
        switch (locale.getLanguage()) {
            case "zh":
                switch (locale.getCountry()) {
                    case "HK":
                    default:
                        return getRouteName(locale).replace(">", "往");
                    case "CN":
                        return getRouteName(locale).replace(">", "往");
                }
            case "en":
            default:
                return getRouteName(locale).replace(">", "to");
        }
    }

    public String getAdditionalDescription_C() {
        return additionalDescription_C;
    }

    public String getAdditionalDescription_S() {
        return additionalDescription_S;
    }

    public String getAdditionalDescription_E() {
        return additionalDescription_E;
    }

    /**
     * Uses the same locale-to-variant choice as getRouteName, applied to the additional
     * description.
     */
    public String getRouteDescription(Locale locale) {
        switch (locale.getLanguage()) {
            case "zh":
                switch (locale.getCountry()) {
                    case "HK":
                        return getAdditionalDescription_C();
                    case "CN":
                    default:
                        return getAdditionalDescription_S();
                }
            case "en":
            default:
                return getAdditionalDescription_E();
        }
    }

    public String getTimeTable_C() {
        return timeTable_C;
    }

    public String getTimeTable_S() {
        return timeTable_S;
    }

    public String getTimeTable_E() {
        return timeTable_E;
    }

    /**
     * Uses the same locale-to-variant choice as getRouteName, applied to the timetable text.
     */
    public String getTimeTable(Locale locale) {
        switch (locale.getLanguage()) {
            case "zh":
                switch (locale.getCountry()) {
                    case "HK":
                        return getTimeTable_C();
                    case "CN":
                    default:
                        return getTimeTable_S();
                }
            case "en":
            default:
                return getTimeTable_E();
        }
    }

    public int getTripTime() {
        return tripTime;
    }

    public float getTripDistance() {
        return tripDistance;
    }

    public boolean isOvernightRoute() {
        return overnightRoute;
    }

    public boolean isSpecialRoute() {
        return specialRoute;
    }
}
