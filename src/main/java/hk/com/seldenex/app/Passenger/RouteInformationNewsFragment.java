/*
 * Shows the route number and localized name for the route id in the host activity's intent, read
 * from the local route database, above a list of that route's news fetched from the server. The
 * runnable posts a language code and the route id to the news endpoint. Its reply handler refills
 * the adapter's list in place, refreshes the view and queues the next run on refreshHandler.
 * onResume starts this polling and onPause removes pending runs, so the two stay paired around the
 * shared handler. Tapping a row opens NewsDetailActivity with that row's news id, and the host
 * activity must implement OnFragmentInteractionListener or attaching throws.
 */
package hk.com.seldenex.app.Passenger;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class RouteInformationNewsFragment extends Fragment implements AdapterView.OnItemClickListener {

    private ListView listView;
    private int routeId;
    private TextView tv_routeNo;
    private TextView tv_routeName;
    private OnFragmentInteractionListener mListener;
    /**
     * Built in onCreateView and rebuilt in each onResume; the runnable, its reply handler and
     * onPause all post to or clear whichever instance is current at the time.
     */
    private Handler refreshHandler;
    /**
     * Fetches the news list once, then schedules the next run on refreshHandler. A handled reply
     * reschedules 300000 ms (five minutes) later. If building or sending the request throws, or the
     * reply cannot be read, the next run comes after 30000 ms.
     */
    private final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            try {
                JSONObject post = new JSONObject();
                Locale locale = ((MainApplication)requireActivity().getApplication()).getLocale();
                // Maps the app locale to the server's language code: zh with country HK gives tc,
                // zh with any other country (zh_TW, zh_CN) gives sc, and every other language
                // gives en.
                switch (locale.getLanguage()) {
                    case "zh":
                        switch (locale.getCountry()) {
                            case "HK":
                                post.put("language", "tc");
                                break;
                            default:
                                post.put("language", "sc");
                        }
                        break;
                    default:
                        post.put("language", "en");
                }
                post.put("routeId", routeId);
                // The reply Handler binds to the looper of the thread running this Runnable, the
                // one refreshHandler was built on in onResume, so handleMessage can touch the list
                // view; the reply text is read from the message bundle under the key data.
                new HttpTask(getActivity(), Config.SERVER_URL + "/api/passenger/news.php?action=list", post, false, new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        try {
                            JSONObject result = new JSONObject(msg.getData().getString("data"));


                            // The adapter owns this list and reads it directly, so it is changed
                            // in place; each row is {newsId as Integer, title, publishDate}, the
                            // order that getView and onItemClick index into.
                            CustomListAdapter adapter = (CustomListAdapter)listView.getAdapter();
                            ArrayList<Object[]> list = adapter.list;
                            // Cleared before parsing, so a reply that fails partway leaves only
                            // the rows added so far: if the third news object lacks title, two
                            // rows are shown once the catch below refreshes the view.
                            list.clear();
                            JSONArray newses = result.getJSONArray("newses");
                            for (int i = 0; i < newses.length(); ++i) {
                                JSONObject newsObject = newses.getJSONObject(i);
                                list.add(new Object[] {
                                        newsObject.getInt("newsId"),
                                        newsObject.getString("title"),
                                        newsObject.getString("publishDate")
                                });
                            }
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                            refreshHandler.removeCallbacks(runnable);
                            if (isResumed()) refreshHandler.postDelayed(runnable, 30000);
                            // The list may have been cleared. The retry above takes the place of
                            // the five-minute run below.
                            ((CustomListAdapter)listView.getAdapter()).notifyDataSetChanged();
                            return true;
                        }
                        CustomListAdapter newsAdapter = (CustomListAdapter)listView.getAdapter();
                        newsAdapter.notifyDataSetChanged();
                        // Replaces any run queued while this request was out, and is left out
                        // while the fragment is paused; onResume runs it again.
                        refreshHandler.removeCallbacks(runnable);
                        if (isResumed()) refreshHandler.postDelayed(runnable, 300000);
                        return true;
                    }
                })).execute();
            } catch (Exception e) {
                e.printStackTrace();
                refreshHandler.postDelayed(runnable, 30000);
            }
        }
    };

    public RouteInformationNewsFragment() {
        // Required empty public constructor
    }

    public static RouteInformationNewsFragment newInstance() {
        return new RouteInformationNewsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_route_information_news, container, false);
        // Falls back to -1 when the intent carries no routeId; the same value is what the runnable
        // sends to the server.
        routeId = getActivity().getIntent().getIntExtra("routeId", -1);

        tv_routeNo = view.findViewById(R.id.tv_routeNo);
        tv_routeName = view.findViewById(R.id.tv_routeName);
        listView = view.findViewById(R.id.listView);
        listView.setOnItemClickListener(this);

        RouteDatabaseHelper routeHelper = new RouteDatabaseHelper(getActivity());
        Route route = routeHelper.get(routeId);
        routeHelper.close();

        Locale locale = ((MainApplication)requireActivity().getApplication()).getLocale();
        tv_routeNo.setText(route.getRouteNo());
        tv_routeName.setText(route.getRouteName(locale));
        tv_routeName.setContentDescription(route.getRouteNameSpeak(locale));

        // Starts empty; rows appear only after the first handled reply.
        CustomListAdapter adapter = new CustomListAdapter(getActivity(), new ArrayList<Object[]>());
        listView.setAdapter(adapter);

        refreshHandler = new Handler();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new Handler replaces the one from onCreateView or an earlier resume; removing and then
        // posting leaves one run queued on it, which fetches at once instead of waiting five
        // minutes.
        refreshHandler = new Handler();
        refreshHandler.removeCallbacks(runnable);
        refreshHandler.post(runnable);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Polling stops while the fragment is not shown.
        refreshHandler.removeCallbacks(runnable);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Slot 0 of the row array is the news id put there by the reply handler.
        Object[] data = (Object[]) listView.getAdapter().getItem(position);
        int newsId = (Integer)data[0];

        Intent intent = new Intent(getActivity(), NewsDetailActivity.class);
        intent.putExtra("newsId", newsId);
        startActivity(intent);
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Serves the Object[] rows by position; getView inflates a new row on every call, using the
     * parent only for layout parameters and ignoring the recycled view.
     */
    private class CustomListAdapter extends BaseAdapter {

        private final ArrayList<Object[]> list;

        private final Context context;

        public CustomListAdapter(Context context, ArrayList<Object[]> list) {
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
        public long getItemId(int position) {
            // Every row reports id 0; onItemClick looks rows up by position instead.
            return 0;
        }

        @Override
        public View getView(int index, View view, ViewGroup arg2) {
            LayoutInflater inflater = (LayoutInflater)
                    context
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.listview_item_news, arg2, false);

            Object[] data = (Object[]) getItem(index);

            TextView tv_title = rowView.findViewById(R.id.tv_title);
            tv_title.setText((String)data[1]);

            TextView tv_publishDate = rowView.findViewById(R.id.tv_publishDate);
            tv_publishDate.setText((String)data[2]);

            return rowView;
        }
    }
}
