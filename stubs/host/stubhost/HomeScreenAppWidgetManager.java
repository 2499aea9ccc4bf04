/*
 * Stand-in for the device's app widget service under Robolectric (the app's host here): on a device
 * every AppWidgetManager talks to the one system service, so each sees the same placed widgets;
 * Robolectric keeps them per instance, one for each context. This hands every context the
 * application's instance, so the widgets the home screen placed are seen from any context.
 * Registered in robolectric.properties.
 */
package stubhost;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

@Implements(AppWidgetManager.class)
public class HomeScreenAppWidgetManager extends ShadowAppWidgetManager {

    @Implementation
    protected static AppWidgetManager getInstance(Context context) {
        return (AppWidgetManager) context.getApplicationContext().getSystemService(Context.APPWIDGET_SERVICE);
    }
}
