/*
 * Shows a searchable list of route numbers and opens a detail screen for the ones that have one.
 * Every keyword change calls updateList. It reloads all routes and special routes from their
 * database helpers, keeps those whose route number contains the trimmed keyword (ignoring case),
 * and installs a fresh CustomListAdapter. Special routes are wrapped as Route objects with id -1,
 * and both onItemClick and getView check for that value, so special rows show no arrow and open
 * nothing. The host activity must implement OnFragmentInteractionListener, or onAttach throws.
 */
package hk.com.seldenex.app.Passenger;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link OnFragmentInteractionListener} interface.
 */
public class RouteTableFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Holds the host activity from onAttach until onDetach, and is null outside that span.
     */
    private OnFragmentInteractionListener mListener;

    private EditText et_keyword;
    /**
     * Every keystroke triggers a full reload, which opens and closes both databases again.
     */
    private TextWatcher onEditTextTextChangedListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            updateList();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private ListView listView;

    public RouteTableFragment() {
        // Required empty public constructor
    }

    public static RouteTableFragment newInstance() {
        RouteTableFragment fragment = new RouteTableFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_route_table, container, false);

        // updateList reads et_keyword and writes listView, so both must be assigned before the
        // first updateList call below.
        et_keyword = view.findViewById(R.id.et_keyword);
        et_keyword.addTextChangedListener(onEditTextTextChangedListener);

        listView = view.findViewById(R.id.listView);
        listView.setOnItemClickListener(this);

        // With an empty field every route matches, because contains("") is true. The first display
        // therefore lists everything.
        updateList();

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface fails fast here with a RuntimeException
        // instead of failing later.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Rebuilds the list from scratch. A keyword of " 1a " becomes "1A" and matches route numbers
     * such as "A1A" or "11a". Regular routes are added first, followed by matching special routes,
     * each group in the order its helper's getAll returns it.
     */
    private void updateList() {
        RouteDatabaseHelper dbHelper = new RouteDatabaseHelper(getActivity());
        List<Route> routes = dbHelper.getAll();
        dbHelper.close();
        ArrayList<Route> routes2 = new ArrayList<Route>();
        for (int i = 0; i < routes.size(); i++) {
            if (routes.get(i).getRouteNo().toUpperCase().contains(et_keyword.getEditableText().toString().trim().toUpperCase())) {
                routes2.add(routes.get(i));
            }
        }
        SpecialRouteDatabaseHelper specialRouteDbHelper = new SpecialRouteDatabaseHelper(getActivity());
        List<SpecialRoute> specialRoutes = specialRouteDbHelper.getAll();
        specialRouteDbHelper.close();
        for (int i = 0; i < specialRoutes.size(); i++) {
            if (specialRoutes.get(i).getRouteNo().toUpperCase().contains(et_keyword.getEditableText().toString().trim().toUpperCase())) {
                // The id -1 is the marker that the rest of this class relies on to tell special
                // routes from regular ones.
                routes2.add(new Route(-1, specialRoutes.get(i).getRouteNo(), specialRoutes.get(i).getRouteName_C(), specialRoutes.get(i).getRouteName_S(), specialRoutes.get(i).getRouteName_E(), specialRoutes.get(i).getAdditionalDescription_C(), specialRoutes.get(i).getAdditionalDescription_S(), specialRoutes.get(i).getAdditionalDescription_E(), "", "", "", 0, 0, false, true));
            }
        }
        // Installing a new adapter replaces the previous filtered list completely.
        CustomListAdapter adapter = new CustomListAdapter(getActivity(),routes2);
        listView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The row is taken from the current adapter, so position i indexes the filtered list
        // rather than the full table.
        Route route = (Route) listView.getAdapter().getItem(i);
        if (route.getRouteId() > -1) {
            Intent intent = new Intent(getActivity(), RouteInformationActivity.class);
            intent.putExtra("routeId", route.getRouteId());
            startActivity(intent);
        }
    }

    /**
     * Adapter over one filtered snapshot of routes. It is rebuilt on each search, and every row
     * reports id 0.
     */
    private class CustomListAdapter extends BaseAdapter {
        private ArrayList<Route> list = new ArrayList<Route>();
        private Context context;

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
        public long getItemId(int pos) {
            return 0;
        }

        @Override
        public View getView(int pos, View view, ViewGroup parent) {
            // A new row is inflated on every call, and the recycled view passed in is not reused.
            View v = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.listview_item_route, parent, false);

            Route route = (Route) getItem(pos);

            // The locale is read for each row, which requires getActivity() to be non-null
            // whenever rows are drawn. It selects the language of the displayed name, the spoken
            // content description and the description.
            Locale locale = ((MainApplication) getActivity().getApplication()).getLocale();
            TextView routeNoTextView = v.findViewById(R.id.tv_routeNo);
            routeNoTextView.setText(route.getRouteNo());
            TextView routeNameTextView = v.findViewById(R.id.tv_routeName);
            routeNameTextView.setText(route.getRouteName(locale));
            routeNameTextView.setContentDescription(route.getRouteNameSpeak(locale));
            TextView routeDescriptionTextView = v.findViewById(R.id.tv_routeDescription);
            routeDescriptionTextView.setText(route.getRouteDescription(locale));
            ImageView nextImageView = v.findViewById(R.id.iv_next);
            // Special routes (id -1) have no detail page, so hide the arrow
            if (route.getRouteId() > -1) {
                nextImageView.setVisibility(View.VISIBLE);
            } else {
                nextImageView.setVisibility(View.INVISIBLE);
            }

            return v;
        }
    }
}
