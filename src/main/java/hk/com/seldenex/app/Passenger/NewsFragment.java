/*
 * Lists news headlines and refreshes them while the fragment is visible. The runnable sends the
 * list request in the app's language; its reply refills the adapter's backing list in place,
 * notifies the adapter and queues the next run after five minutes, or after thirty seconds when
 * the reply can't be parsed. onResume starts the cycle at once and onPause removes any queued run.
 * Tapping a row opens NewsDetailActivity with that row's news id.
 */
package hk.com.seldenex.app.Passenger;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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

public class NewsFragment extends Fragment implements AdapterView.OnItemClickListener {
    private ListView listView;
    private Handler refreshHandler;
    /**
     * Runs on the main thread, where refreshHandler is created, and the reply Handler is created
     * inside it, so replies also arrive on that thread.
     */
    private final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            try {
                JSONObject json = new JSONObject();
                // Same mapping as the detail screen: Chinese with country HK gives "tc", other
                // Chinese gives "sc", anything else gives "en".
                Locale locale = ((MainApplication) requireActivity().getApplication()).getLocale();
                switch (locale.getLanguage()) {
                    case "zh": {
                        switch (locale.getCountry()) {
                            case "HK":
                                json.put("language", "tc");
                                break;
                            default:
                                json.put("language", "sc");
                                break;
                        }
                        break;
                    }
                    default:
                        json.put("language", "en");
                        break;
                }
                new HttpTask(getActivity(), Config.SERVER_URL + "/api/passenger/news.php?action=list", json, false, new Handler(msg -> {
                    try {
                        JSONObject json1 = new JSONObject(msg.getData().getString("data"));
                        // The adapter's own list is cleared and refilled, so the ListView keeps
                        // the same adapter instance across refreshes.
                        ArrayList<Object[]> list = ((CustomListAdapter) listView.getAdapter()).list;
                        list.clear();
                        JSONArray array = json1.getJSONArray("newses");
                        for (int i = 0; i < array.length(); i++) {
                            json1 = array.getJSONObject(i);
                            // Each row is {newsId as a boxed Integer, title, publishDate};
                            // onItemClick reads index 0 and getView reads 1 and 2, so this order
                            // must stay.
                            list.add(new Object[]{json1.getInt("newsId"), json1.getString("title"), json1.getString("publishDate")});
                        }
                        ((CustomListAdapter) listView.getAdapter()).notifyDataSetChanged();
                        // Each next run replaces any queued while this request was out, and is
                        // left out while the fragment is paused; onResume runs it again.
                        refreshHandler.removeCallbacks(runnable);
                        // 300000 ms is five minutes.
                        if (isResumed()) refreshHandler.postDelayed(runnable, 300000);
                    } catch (Exception e) {
                        // A reply that can't be parsed leaves the list cleared or partly refilled,
                        // and the next attempt comes after 30000 ms, that is thirty seconds.
                        e.printStackTrace();
                        refreshHandler.removeCallbacks(runnable);
                        if (isResumed()) refreshHandler.postDelayed(runnable, 30000);
                    }
                    return true;
                })).execute();
            } catch (Exception e) {
                e.printStackTrace();
                // If building or sending the request throws, another attempt is queued after
                // thirty seconds.
                refreshHandler.postDelayed(runnable, 30000);
            }
        }
    };

    public NewsFragment() {
        // Required empty public constructor
    }

    /**
     * Takes no arguments; the fragment needs nothing from its caller.
     */
    public static NewsFragment newInstance() {
        NewsFragment fragment = new NewsFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_news, container, false);
        listView = view.findViewById(R.id.listView);
        listView.setOnItemClickListener(this);
        CustomListAdapter adapter = new CustomListAdapter(getActivity(), new ArrayList<>());
        listView.setAdapter(adapter);
        // Created here on the main thread; onResume makes one only if this has not run yet.
        refreshHandler = new Handler();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (refreshHandler == null)
            refreshHandler = new Handler();
        // post, not postDelayed, so each return to the foreground fetches at once.
        refreshHandler.post(runnable);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes only queued runs; a request already sent still calls back, and its isResumed
        // check stops it from queuing another.
        refreshHandler.removeCallbacks(runnable);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // position indexes the adapter's list, and element 0 was boxed from getInt, so the cast
        // unboxes it.
        int newsId = (int) ((Object[]) listView.getAdapter().getItem(position))[0];
        Intent intent = new Intent(getActivity(), NewsDetailActivity.class);
        intent.putExtra("newsId", newsId);
        startActivity(intent);
    }

    /**
     * Adapter over the fragment's Object[] rows; the fragment reaches its list field directly and
     * changes it in place.
     */
    private static class CustomListAdapter extends BaseAdapter {
        private final Context context;
        private final ArrayList<Object[]> list;

        public CustomListAdapter(Context context, ArrayList<Object[]> list) {
            this.context = context;
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0, so rows are told apart only by position.
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A fresh row is inflated each call; the passed-in view is not used.
            View rowView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.listview_item_news, viewGroup, false);
            Object[] data = (Object[]) getItem(i);
            ((TextView) rowView.findViewById(R.id.tv_title)).setText((String) data[1]);
            ((TextView) rowView.findViewById(R.id.tv_publishDate)).setText((String) data[2]);
            return rowView;
        }
    }
}
