/*
 * Holds one row of route data: an id, a route number, three name variants, and three additional
 * descriptions in the same _C, _S and _E variants, each with a getter and a setter.
 * SpecialRouteDatabaseHelper maps every field to a column of matching name and builds instances
 * through the constructor.
 */
package hk.com.seldenex.app.Passenger;

public class SpecialRoute {
    /**
     * Stored as the table's integer primary key, so two routes with the same id cannot both be
     * inserted.
     */
    private int routeId;
    /**
     * Sort key for the helper's route comparator, which calls equals on it and so needs it
     * non-null.
     */
    private String routeNo;
    private String routeName_C;
    private String routeName_S;
    private String routeName_E;
    private String additionalDescription_C;
    private String additionalDescription_S;
    private String additionalDescription_E;

    /**
     * Arguments follow the order the helper reads columns in: id and number first, then the three
     * names, then the three descriptions.
     */
    public SpecialRoute(int routeId, String routeNo, String routeName_C, String routeName_S, String routeName_E, String additionalDescription_C, String additionalDescription_S, String additionalDescription_E) {
        this.routeId = routeId;
        this.routeNo = routeNo;
        this.routeName_C = routeName_C;
        this.routeName_S = routeName_S;
        this.routeName_E = routeName_E;
        this.additionalDescription_C = additionalDescription_C;
        this.additionalDescription_S = additionalDescription_S;
        this.additionalDescription_E = additionalDescription_E;
    }

    public int getRouteId() {
        return routeId;
    }

    public void setRouteId(int routeId) {
        this.routeId = routeId;
    }

    public String getRouteNo() {
        return routeNo;
    }

    public void setRouteNo(String routeNo) {
        this.routeNo = routeNo;
    }

    public String getRouteName_C() {
        return routeName_C;
    }

    public void setRouteName_C(String routeName_C) {
        this.routeName_C = routeName_C;
    }

    public String getRouteName_S() {
        return routeName_S;
    }

    public void setRouteName_S(String routeName_S) {
        this.routeName_S = routeName_S;
    }

    public String getRouteName_E() {
        return routeName_E;
    }

    public void setRouteName_E(String routeName_E) {
        this.routeName_E = routeName_E;
    }

    public String getAdditionalDescription_C() {
        return additionalDescription_C;
    }

    public void setAdditionalDescription_C(String additionalDescription_C) {
        this.additionalDescription_C = additionalDescription_C;
    }

    public String getAdditionalDescription_S() {
        return additionalDescription_S;
    }

    public void setAdditionalDescription_S(String additionalDescription_S) {
        this.additionalDescription_S = additionalDescription_S;
    }

    public String getAdditionalDescription_E() {
        return additionalDescription_E;
    }

    public void setAdditionalDescription_E(String additionalDescription_E) {
        this.additionalDescription_E = additionalDescription_E;
    }
}
