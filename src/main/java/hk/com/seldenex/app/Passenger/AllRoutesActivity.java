/*
 * Shows every regular and special route whose route number contains the typed keyword, and opens
 * route details when a regular route is tapped. The list is rebuilt from both databases at start
 * and on every text change. Special routes become Route rows that carry -1 as the route id. That
 * -1 hides the arrow in the row and makes onItemClick ignore the tap.
 */
package hk.com.seldenex.app.Passenger;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AllRoutesActivity  extends BaseActivity implements AdapterView.OnItemClickListener {
    private EditText et_keyword;
    private ListView listView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_all_routes);

        et_keyword = findViewById(R.id.et_keyword);
        et_keyword.addTextChangedListener(onEditTextTextChangedListener);
        listView = findViewById(R.id.listView);
        listView.setOnItemClickListener(this);

        updateList();
    }

    /**
     * Fires on each character typed or deleted, reloading both tables and setting a new adapter
     * each time.
     */
    private final TextWatcher onEditTextTextChangedListener = new TextWatcher() {
        public void afterTextChanged(Editable s) {}
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            updateList();
        }
    };

    private void updateList() {
        RouteDatabaseHelper databaseHelper = new RouteDatabaseHelper(this);
        List<Route> routes = databaseHelper.getAll();
        databaseHelper.close();

        ArrayList<Route> list = new ArrayList<>();
        for(final Route route : routes) {
            // Case-insensitive substring match on the trimmed keyword: "1a" matches "31A". An
            // empty field matches every route, since every string contains the empty string.
            if (!route.getRouteNo().toUpperCase().contains(et_keyword.getEditableText().toString().trim().toUpperCase()))
                continue;

            list.add(route);
        }

        SpecialRouteDatabaseHelper specialRouteDatabaseHelper = new SpecialRouteDatabaseHelper(this);
        List<SpecialRoute> specialRoutes = specialRouteDatabaseHelper.getAll();
        specialRouteDatabaseHelper.close();

        for(final SpecialRoute route : specialRoutes) {
            if (!route.getRouteNo().toUpperCase().contains(et_keyword.getEditableText().toString().trim().toUpperCase()))
                continue;

            // Regular routes come first, then special ones in the order their table returns them.
            // The -1 id marks the row as a special route for getView and onItemClick.
            list.add(new Route(-1, route.getRouteNo() , route.getRouteName_C(), route.getRouteName_S(), route.getRouteName_E(), route.getAdditionalDescription_C(), route.getAdditionalDescription_S(), route.getAdditionalDescription_E(), "", "", "", 0, 0, false, true));
        }

        CustomListAdapter dataAdapter = new CustomListAdapter(this, list);
        listView.setAdapter(dataAdapter);
    }

    private class CustomListAdapter extends BaseAdapter {
        private final ArrayList<Route> list;
        private final Context context;

        public CustomListAdapter(Context context, ArrayList<Route> list) {
            this.context = context;
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int pos) {
            return list.get(pos);
        }

        @Override
        public long getItemId(int position) {
            // Always 0; a click is resolved by its position through getItem instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, and every field below is set on each call, so a reused row shows
            // nothing of the route it showed before.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.listview_item_route, parent, false);
            }

            Route route = (Route) getItem(position);
            Locale currentLocale = ((MainApplication)getApplication()).getLocale();

            TextView tv_routeNo = convertView.findViewById(R.id.tv_routeNo);
            tv_routeNo.setText(route.getRouteNo());

            TextView tv_routeName = convertView.findViewById(R.id.tv_routeName);
            tv_routeName.setText(route.getRouteName(currentLocale));
            tv_routeName.setContentDescription(route.getRouteNameSpeak(currentLocale));

            TextView tv_routeDescription = convertView.findViewById(R.id.tv_routeDescription);
            tv_routeDescription.setText(route.getRouteDescription(currentLocale));

            ImageView iv_next = convertView.findViewById(R.id.iv_next);
            // INVISIBLE rather than GONE keeps the arrow's space in the row.
            iv_next.setVisibility((route.getRouteId() > -1) ? View.VISIBLE : View.INVISIBLE);

            return convertView;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The route comes from the adapter in place at the time of the tap, so it matches the
        // filtered list on screen.
        Route route = (Route) listView.getAdapter().getItem(position);
        int routeId = route.getRouteId();

        // Special routes carry -1 and open nothing.
        if (routeId > -1) {
            Intent intent = new Intent(this, RouteInformationActivity.class);
            intent.putExtra("routeId", routeId);
            startActivity(intent);
        }
    }
}
