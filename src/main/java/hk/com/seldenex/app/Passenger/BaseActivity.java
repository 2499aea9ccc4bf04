package hk.com.seldenex.app.Passenger;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Every screen shows the app's locale from MainApplication, and a screen with an action bar shows
 * the up button that its android.R.id.home handling answers.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        Configuration configuration = new Configuration(newBase.getResources().getConfiguration());
        configuration.setLocale(((MainApplication) newBase.getApplicationContext()).getLocale());
        super.attachBaseContext(newBase.createConfigurationContext(configuration));
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
}
