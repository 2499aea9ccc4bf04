/*
 * Gives the server base URL, overridable by the passenger.server system property.
 */
package hk.com.seldenex.app.Passenger;

public class Config {
    public static final String SERVER_URL = System.getProperty("passenger.server", "https://passenger-api.example:8443");
}
