package hk.com.seldenex.app.Passenger;

/**
 * Same shape as Config, and the same no-trailing-slash rule applies.
 */
public class ConfigExample {
    // Update your server URL, please note do not add "/" to the end
    public static final String SERVER_URL = "https://example.com";
}
