/*
 * Supplies the rows of the bookmarks widget's list view. The system binds this service through the
 * adapter intent built in BookmarksAppWidget.updateWidgetListView and gets a
 * BookmarksRemoteViewsFactory. On each onDataSetChanged the factory takes BookmarksAppWidget's
 * shared bookmark list, and getViewAt builds one row per entry. Each row shows the route number,
 * route name and stop name, plus either minutes, an exclamation icon for the ! marker, or nothing.
 * Each row also carries a fill-in intent with the stop and route ids for the template set on the
 * list.
 */
package hk.com.seldenex.app.Passenger;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Support class for the widget list view.
 */
public class BookmarksWidgetService extends RemoteViewsService {

    /**
     * The factory gets an application context localized to the app locale, which its constructor
     * may re-localize from the intent's locale extras.
     */
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        Locale locale = ((MainApplication) getApplicationContext()).getLocale();
        Context localizedContext = getLocalizedContext(getApplicationContext(), locale);
        return new BookmarksRemoteViewsFactory(localizedContext, intent);
    }

    /**
     * On API 24 and above this also sets the process-wide default LocaleList to the given locale.
     */
    private Context getLocalizedContext(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());

        Context contextToUse;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            configuration.setLocale(locale);
            LocaleList localeList = new LocaleList(locale);
            LocaleList.setDefault(localeList);
            configuration.setLocales(localeList);
            contextToUse = context.createConfigurationContext(configuration);
        } else {
            configuration.setLocale(locale);
            contextToUse = context.createConfigurationContext(configuration);
        }

        // Wrap the context to ensure it retains the locale
        return new ContextWrapper(contextToUse);
    }

    /**
     * Row builder for one widget. bookmarks holds, by reference, whatever list BookmarksAppWidget
     * last published, and locale picks the language of route and stop names.
     */
    class BookmarksRemoteViewsFactory implements RemoteViewsFactory {
        private Context context;
        private Locale locale;
        private ArrayList<NextArrival> bookmarks;

        public BookmarksRemoteViewsFactory(Context context, Intent intent) {
            this.context = context;
            // Both extras are needed; for example zh and HK give the locale zh_HK, and with either
            // missing the application locale is used.
            if (intent.hasExtra("locale_language") && intent.hasExtra("locale_country")) {
                String languageTag = intent.getStringExtra("locale_language");
                String country = intent.getStringExtra("locale_country");
                locale = new Locale(languageTag, country);
            }
            else {
                locale = ((MainApplication)context.getApplicationContext()).getLocale();
            }
            this.context = getLocalizedContext(context, locale);
        }

        @Override
        public void onCreate() {
            // Empty until the first onDataSetChanged, so getCount reports 0 before any data
            // arrives.
            bookmarks = new ArrayList<>();
        }

        @Override
        public void onDataSetChanged() {
            // Takes the list by reference, so it reflects the most recently finished round. The
            // locale is then reset to the application's current one, replacing any locale taken
            // from the intent extras.
            bookmarks = BookmarksAppWidget.getBookmarksList();
            locale = ((MainApplication) context.getApplicationContext()).getLocale();
            context = getLocalizedContext(context, locale);
        }

        @Override
        public void onDestroy() {
            // After onDataSetChanged this is the list shared with BookmarksAppWidget, so clearing
            // it also empties that shared list.
            bookmarks.clear();
        }

        @Override
        public int getCount() {
            return bookmarks.size();
        }

        @Override
        public RemoteViews getViewAt(int position) {
            // position will always range from 0 to getCount() - 1.

            // We construct a remote views item based on our widget item xml file, and set the
            // text based on the position.
            if (position >= 0 && position < bookmarks.size()) {
                // Each call builds a fresh row; nothing is kept between positions.
                RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.listview_item_next_arrival_widget);
                NextArrival nextArrival = bookmarks.get(position);

                rv.setTextViewText(R.id.tv_routeNo, nextArrival.getRoute().getRouteNo());
                String routeName = nextArrival.getRoute().getRouteName(locale);
                rv.setTextViewText(R.id.tv_routeName, routeName);
                // For screen readers, the > separator in the route name is read as the localized
                // word for to.
                rv.setContentDescription(R.id.tv_routeName, routeName.replace(">", context.getString(R.string.to)));
                rv.setTextViewText(R.id.tv_stopName, nextArrival.getStop().getStopName(locale));
                // An empty arrival time, as set before any response, hides the minutes, the label
                // and the icon. ! shows only the icon. Anything else, including - for under a
                // minute, shows the text with the minutes label.
                if (!nextArrival.getArrivalTime().isEmpty()) {
                    if (nextArrival.getArrivalTime().equals("!")) {
                        rv.setTextViewText(R.id.tv_arrivalTime, "!");
                        rv.setViewVisibility(R.id.tv_arrivalTime, View.GONE);
                        rv.setViewVisibility(R.id.tv_arrivalTimeText, View.GONE);
                        rv.setViewVisibility(R.id.iv_exclamationMark, View.VISIBLE);
                    }
                    else {
                        rv.setTextViewText(R.id.tv_arrivalTime, nextArrival.getArrivalTime());
                        rv.setViewVisibility(R.id.tv_arrivalTime, View.VISIBLE);
                        rv.setTextViewText(R.id.tv_arrivalTimeText, context.getString(R.string.minutes));
                        rv.setViewVisibility(R.id.tv_arrivalTimeText, View.VISIBLE);
                        rv.setViewVisibility(R.id.iv_exclamationMark, View.GONE);
                    }
                }
                else {
                    rv.setTextViewText(R.id.tv_arrivalTime, "");
                    rv.setViewVisibility(R.id.tv_arrivalTime, View.GONE);
                    rv.setViewVisibility(R.id.tv_arrivalTimeText, View.GONE);
                    rv.setViewVisibility(R.id.iv_exclamationMark, View.GONE);
                }

                // Next, we set a fill-intent which will be used to fill-in the pending intent template
                // which is set on the collection view in BookmarksAppWidget.
                Intent fillInIntent = new Intent(Intent.ACTION_VIEW);
                // These extras are merged into the template PendingIntent set on the list, so the
                // opened activity receives the tapped bookmark's stop and route ids.
                fillInIntent.putExtra("stopId", nextArrival.getStop().getStopId());
                fillInIntent.putExtra("routeId", nextArrival.getRoute().getRouteId());
                rv.setOnClickFillInIntent(R.id.listview_item_container, fillInIntent);

                return rv;
            }
            // With null, the host shows its default loading view for this row.
            return null;
        }

        private Context getLocalizedContext(Context context, Locale locale) {
            Resources resources = context.getResources();
            Configuration configuration = new Configuration(resources.getConfiguration());

            Context contextToUse;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                configuration.setLocale(locale);
                LocaleList localeList = new LocaleList(locale);
                LocaleList.setDefault(localeList);
                configuration.setLocales(localeList);
                contextToUse = context.createConfigurationContext(configuration);
            } else {
                configuration.setLocale(locale);
                contextToUse = context.createConfigurationContext(configuration);
            }

            // Wrap the context to ensure it retains the locale
            return new ContextWrapper(contextToUse);
        }

        @Override
        public RemoteViews getLoadingView() {
            // No custom loading view
            return null;
        }

        @Override
        public int getViewTypeCount() {
            // Treat all items in the ListView the same
            return 1;
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, which matches hasStableIds returning false.
            return position;
        }

        @Override
        public boolean hasStableIds() {
            // Positions do not stay with a bookmark when the list changes.
            return false;
        }
    }
}
