/*
 * Holds one district's id and its name in three variants, and getDistrictName picks the variant
 * that fits a locale.
 */
package hk.com.seldenex.app.Passenger;

import java.util.Locale;

public class StopDistrict {
    private final int stopDistrictId;
    private final String districtName_C;
    private final String districtName_S;
    private final String districtName_E;

    public StopDistrict(int stopDistrictId, String districtName_C, String districtName_S, String districtName_E) {
        this.stopDistrictId = stopDistrictId;
        this.districtName_C = districtName_C;
        this.districtName_S = districtName_S;
        this.districtName_E = districtName_E;
    }

    public int getStopDistrictId() {
        return stopDistrictId;
    }

    public String getDistrictName_C() {
        return districtName_C;
    }

    public String getDistrictName_S() {
        return districtName_S;
    }

    public String getDistrictName_E() {
        return districtName_E;
    }

    /**
     * Only language and country are checked: zh with HK gives the C name; zh with any other
     * country, e.g. zh-TW or zh with no country, gives the S name; every other language, not just
     * en, gives the E name.
     */
    public String getDistrictName(Locale locale) {
        switch (locale.getLanguage()) {
            case "zh":
                switch (locale.getCountry()) {
                    case "HK":
                        return this.getDistrictName_C();

                    default:
                    case "CN":
                        return this.getDistrictName_S();
                }

            case "en":
            default:
                return this.getDistrictName_E();
        }
    }
}
