/*
 * Loads the server's terms page into a web view, choosing the page's language code from the app's
 * locale.
 */
package hk.com.seldenex.app.Passenger;

import android.os.Bundle;
import android.view.MenuItem;

import java.util.Locale;

import hk.com.seldenex.app.Passenger.databinding.ActivityPrivacyPolicyBinding;

/**
 * The on-demand service's terms and conditions, the server's page in the app's language.
 */
public class TermsAndConditionsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityPrivacyPolicyBinding binding = ActivityPrivacyPolicyBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        Locale locale = ((MainApplication) getApplication()).getLocale();
        // en unless Chinese; zh-HK gives tc and any other Chinese locale, such as zh-CN, gives sc,
        // matching the three locales MainApplication.getLocale returns.
        String language = "en";
        if (locale.getLanguage().equals("zh")) {
            language = locale.getCountry().equals("HK") ? "tc" : "sc";
        }
        binding.webView.loadUrl(Config.SERVER_URL + "/api/passenger/termsAndConditions.php?language=" + language);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up button that BaseActivity enables acts as back, closing this screen.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
