/*
 * Lets the user find stops by name, optionally within one district, or near the device's current
 * position, and opens the chosen stop's details. The district spinner sets the mode: entry 0
 * searches all districts by keyword, entry 1 looks up nearby stops, and entries from 2 onward map
 * to stopDistricts at position minus 2. Spinner selections and keyword edits both lead to
 * updateList. That method either queries StopDatabaseHelper and shows the stops sorted by
 * localized name, or passes control to getCurrentPositionAndFindNearbyStops. The latter checks
 * permission and provider state, then shows a cancelable dialog and requests one location fix,
 * whose callback replaces the list. Request code 2 is shared by the permission request and both
 * settings pages, so returning from any of them runs the position lookup again.
 */
package hk.com.seldenex.app.Passenger;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link StopSearchFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link StopSearchFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class StopSearchFragment extends Fragment implements AdapterView.OnItemClickListener {
    /**
     * Set in onAttach and cleared in onDetach; this fragment never calls it.
     */
    private OnFragmentInteractionListener mListener;

    private Spinner spinner_stopDistrict;
    private EditText et_keyword;
    private ListView listView;

    /**
     * Holds the districts in the same order as the spinner labels from index 2 onward, so spinner
     * position p maps to get(p - 2).
     */
    private ArrayList<StopDistrict> stopDistricts;

    public StopSearchFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment StopSearchFragment.
     */
    public static StopSearchFragment newInstance() {
        return new StopSearchFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_stop_search, container, false);
        spinner_stopDistrict = view.findViewById(R.id.spinner_stopDistrict);
        et_keyword = view.findViewById(R.id.et_keyword);
        listView = view.findViewById(R.id.listView);
        listView.setOnItemClickListener(this);

        // Must exist before loadChoicesOfStopDistrict runs, because that method clears and refills
        // it.
        stopDistricts = new ArrayList<>();

        loadChoicesOfStopDistrict();
        et_keyword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // In position mode the keyword is not used, and each updateList call would start
                // another location request and dialog. Typing is therefore ignored in that mode.
                if (spinner_stopDistrict.getSelectedItemPosition() != 1) updateList();
            }
        });

        return view;
    }

    public void loadChoicesOfStopDistrict() {
        StopDistrictDatabaseHelper stopDistrictDatabaseHelper = new StopDistrictDatabaseHelper(getActivity());
        List<StopDistrict> dbStopDistricts = stopDistrictDatabaseHelper.getAll();
        stopDistrictDatabaseHelper.close();
        Locale locale = ((MainApplication) getActivity().getApplication()).getLocale();
        // Two extra slots hold the fixed "all" and current-position entries. With 3 districts the
        // array has 5 labels, and label 4 refers to stopDistricts.get(2).
        String[] stopDistrictTexts = new String[dbStopDistricts.size() + 2];
        stopDistrictTexts[0] = getString(R.string.all);
        stopDistrictTexts[1] = "[" + getString(R.string.current_position) + "]";
        // Cleared first so that calling this method again does not append duplicate districts and
        // shift the position mapping.
        this.stopDistricts.clear();
        for (int i = 0; i < dbStopDistricts.size(); i++) {
            this.stopDistricts.add(dbStopDistricts.get(i));
            stopDistrictTexts[i + 2] = dbStopDistricts.get(i).getDistrictName(locale);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, stopDistrictTexts);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_stopDistrict.setAdapter(adapter);
        // Every selection reloads the list through updateList, so choosing the current-position
        // entry starts a new location lookup each time.
        spinner_stopDistrict.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                updateList();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void updateList() {
        ArrayList<Stop> list = new ArrayList<>();
        // A blank adapter replaces the previous mode's results while the positioning dialog is
        // open. The method returns here, so nearby stops are filled in by the location callback
        // and are not sorted below.
        if (spinner_stopDistrict.getSelectedItemPosition() == 1) {
            //Display a blank list first
            CustomListAdapter customListAdapter = new CustomListAdapter(getActivity(), list);
            listView.setAdapter(customListAdapter);
            getCurrentPositionAndFindNearbyStops();
            return;
        } else if (spinner_stopDistrict.getSelectedItemPosition() == 0) {
            // With all districts selected, an empty keyword gives an empty list without any
            // database query.
            if (!et_keyword.getEditableText().toString().equals("") ) {
                StopDatabaseHelper stopDatabaseHelper = new StopDatabaseHelper(getActivity());
                List<Stop> stops = stopDatabaseHelper.searchByName(et_keyword.getEditableText().toString());
                stopDatabaseHelper.close();
                for (int i = 0; i < stops.size(); i++) {
                    list.add(stops.get(i));
                }
            }
        } else {
            // District modes query even when the keyword is empty, passing the district that
            // spinner position minus 2 maps to.
            StopDatabaseHelper stopDatabaseHelper = new StopDatabaseHelper(getActivity());
            List<Stop> stops = stopDatabaseHelper.searchByName(et_keyword.getEditableText().toString(), this.stopDistricts.get(spinner_stopDistrict.getSelectedItemPosition() - 2));
            stopDatabaseHelper.close();
            for (int i = 0; i < stops.size(); i++) {
                list.add(stops.get(i));
            }
        }


        // Sorted by localized stop name with String.compareTo, which compares character codes, so
        // the order is case-sensitive and does not follow locale collation. The locale is fetched
        // again on every comparison.
        Collections.sort(list, new Comparator<Stop>() {
            @Override
            public int compare(Stop stop, Stop t1) {
                Locale locale = ((MainApplication) getActivity().getApplication()).getLocale();
                return stop.getStopName(locale).compareTo(t1.getStopName(locale));
            }
        });

        CustomListAdapter customListAdapter = new CustomListAdapter(getActivity(), list);
        listView.setAdapter(customListAdapter);
    }

    private void getCurrentPositionAndFindNearbyStops() {
        // Fine-location permission is required before LocationManager is used. Without it, the
        // else branch either explains and offers the app's settings page or asks the system for
        // the permission.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            // At least one of the network or GPS providers must be on; otherwise the user is
            // offered the location settings page.
            if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) || locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                // Created before the listener so that the listener can dismiss it and the cancel
                // handler can stop updates.
                final AlertDialog positioningDialog = new AlertDialog.Builder(getActivity()).create();

                final LocationListener locationListener = new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        // Filters every stored stop down to those GeoHelper considers near the
                        // fix, then dismisses the positioning dialog only after the list has been
                        // replaced.
                        // A fix that comes after the user has left the screen finds no activity.
                        if (getActivity() == null) return;
                        ArrayList<Stop> list = new ArrayList<>();
                        StopDatabaseHelper stopDatabaseHelper = new StopDatabaseHelper(getActivity());
                        List<Stop> stops = stopDatabaseHelper.getAll();
                        stopDatabaseHelper.close();
                        // Nearby stops keep the order GeoHelper returns; unlike keyword results,
                        // they are not sorted by name.
                        List<Stop> nearbyStops = GeoHelper.getNearStops(stops, location.getLatitude(), location.getLongitude());
                        for (int i = 0; i < nearbyStops.size(); i++) {
                            list.add(nearbyStops.get(i));
                        }
                        CustomListAdapter customListAdapter = new CustomListAdapter(getActivity(), list);
                        listView.setAdapter(customListAdapter);

                        positioningDialog.dismiss();
                    }

                    @Override
                    public void onStatusChanged(String provider, int status, Bundle extras) {

                    }

                    @Override
                    public void onProviderEnabled(String provider) {

                    }

                    @Override
                    public void onProviderDisabled(String provider) {

                    }
                };

                String provider;
                // The network provider is preferred over GPS when both are enabled.
                if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    provider = LocationManager.NETWORK_PROVIDER;
                } else if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    provider = LocationManager.GPS_PROVIDER;
                } else {
                    provider = null;
                }
                if (provider != null) {
                    positioningDialog.setIcon(android.R.drawable.ic_menu_mylocation);
                    positioningDialog.setTitle(R.string.positioning);
                    positioningDialog.setCancelable(true);
                    // The back button can cancel the dialog, but a touch outside it cannot.
                    // Cancelling removes the listener, so a later fix does not replace the list.
                    positioningDialog.setCanceledOnTouchOutside(false);
                    positioningDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            locationManager.removeUpdates(locationListener);
                        }
                    });
                    // The dialog is shown before the request so it is visible while waiting. The
                    // single update is delivered on the looper of the thread that called this
                    // method.
                    positioningDialog.show();
                    locationManager.requestSingleUpdate(provider, locationListener, Looper.myLooper());
                }
            } else {
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
                alertBuilder.setTitle(R.string.current_position);
                alertBuilder.setMessage(getString(R.string.location_service_not_enabled));
                alertBuilder.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });
                alertBuilder.setPositiveButton(R.string.go_to_settings_page, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        // Returning from the location settings page reaches onActivityResult with
                        // code 2, which repeats all the checks.
                        startActivityForResult(intent, 2);
                    }
                });
                AlertDialog dialog = alertBuilder.create();
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        } else {
            // True after an earlier refusal that did not block further prompts. In that case a
            // dialog explains the need and offers the app's settings page instead of prompting
            // again.
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
                alertBuilder.setTitle(R.string.current_position);
                alertBuilder.setMessage(getString(R.string.no_permission_access_location));
                alertBuilder.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });
                alertBuilder.setPositiveButton(R.string.go_to_settings_page, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // A "package:" URI with this app's package name opens the app's own
                        // details page.
                        Uri uri = Uri.parse("package:" + getActivity().getPackageName());
                        intent.setData(uri);
                        startActivityForResult(intent, 2);
                    }
                });
                AlertDialog dialog = alertBuilder.create();
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            } else {
                // Requested through this fragment under request code 2, so the answer reaches
                // onRequestPermissionsResult below.
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 2);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only a grant retries the lookup; a refusal or an empty result leaves the blank list in
        // place.
        if (requestCode == 2 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            getCurrentPositionAndFindNearbyStops();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is ignored: the checks themselves decide whether location is now usable. If
        // it still is not, the matching dialog appears again.
        if (requestCode == 2) {
            getCurrentPositionAndFindNearbyStops();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener; any other context fails at once with a
        // RuntimeException.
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
     * Callback for when an item has been selected.
     */
    @Override
    public void onItemClick(AdapterView<?> listView, View view, int position, long l) {
        // Items in this list are Stop objects directly, unlike the Object[] rows on the route
        // screen.
        Stop stop = (Stop) listView.getAdapter().getItem(position);
        int stopId = stop.getStopId();

        Intent intent = new Intent(getActivity(), StopInformationActivity.class);
        intent.putExtra("stopId", stopId);
        startActivity(intent);
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Adapter over a plain Stop list; getItemId returns 0 for every position.
     */
    private class CustomListAdapter extends BaseAdapter {
        private final Context context;
        private final ArrayList<Stop> list;

        public CustomListAdapter(Context context, ArrayList<Stop> list) {
            this.context = context;
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Uses the same row layout as the route screen. A new row is inflated on every call
            // without reusing convertView.
            View rowView = inflater.inflate(R.layout.listview_item_stop, viewGroup, false);

            Stop stop = (Stop) getItem(position);
            Locale locale = ((MainApplication) getActivity().getApplication()).getLocale();
            TextView tv_stopName = rowView.findViewById(R.id.tv_stopName);
            tv_stopName.setText(stop.getStopName(locale));

            ImageView iv_action = rowView.findViewById(R.id.iv_action);
            // The icon and fare views are hidden, since these rows carry only a Stop and have no
            // boarding or fare data.
            iv_action.setVisibility(View.GONE);

            TextView tv_fare = rowView.findViewById(R.id.tv_fare);
            tv_fare.setVisibility(View.GONE);

            return rowView;
        }
    }
}
