/*
 * Stand-in for the device's WebView package under Robolectric (the app's host here): Robolectric
 * has no WebView package, so it has none of the optional features that androidx.webkit asks the
 * package for, and the app takes its fallback for such devices. Registered in
 * robolectric.properties.
 */
package stubhost;

import androidx.webkit.WebViewFeature;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(WebViewFeature.class)
public class ShadowWebViewFeature {

    @Implementation
    public static boolean isFeatureSupported(String feature) {
        return false;
    }
}
