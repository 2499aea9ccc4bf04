/*
 * Shows the logged-in member's name above a fixed three-item menu: update information, a fare
 * concession entry and logout. The name is first read from the DISPLAY_NAME entry in the "APP"
 * preferences. loadMember then fetches the member from the server, shows its name and saves it
 * back to that entry for the next time the view is built. The positions drawn by
 * CustomListAdapter.getView are acted on by onItemClick, so the two switches must keep the same
 * order.
 */
package hk.com.seldenex.app.Passenger;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import org.json.JSONObject;

public class MemberMainFragment extends Fragment {

    TextView tv_displayName;

    public static MemberMainFragment newInstance() {
        MemberMainFragment fragment = new MemberMainFragment();
        return fragment;
    }

    public MemberMainFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_member_main, container, false);

        // This is the value cached by an earlier loadMember. On the first launch it is empty, so
        // the name stays blank until the server replies.
        SharedPreferences sp = requireActivity().getSharedPreferences("APP", Context.MODE_PRIVATE);
        String displayName = "";
        if (!sp.getString("DISPLAY_NAME", "").isEmpty()) {
            displayName = sp.getString("DISPLAY_NAME", "");
        }

        tv_displayName = view.findViewById(R.id.tv_displayName);
        tv_displayName.setText(displayName);

        ListView listView = view.findViewById(R.id.listView);
        final CustomListAdapter adapter = new CustomListAdapter(getContext());
        listView.setAdapter(adapter);
        // Only the position is passed on; onItemClick maps it to an action.
        listView.setOnItemClickListener((parent, view12, position, id) -> onItemClick(position));

        loadMember();

        return view;
    }

    private void onItemClick(int position) {
        switch (position) {
            case 0:
                Intent intent = new Intent(requireActivity(), MemberUpdateInformationActivity.class);
                startActivity(intent);
                break;
            case 1:
                break;
            case 2:
                showConfirmLogoutDialog();
                break;
        }
    }

    public void loadMember() {
        String url = Config.SERVER_URL + "/api/passenger/member.php?action=get";
        JSONObject json = new JSONObject();

        // The callback runs on the looper of the thread that created this Handler, so it can
        // update tv_displayName directly.
        new HttpTask(requireActivity(), url, json, true, new Handler(msg -> {
            try {
                String data = msg.getData().getString("data");
                // An "UNAUTHORIZED" reply skips parsing and leaves the cached name on screen.
                if (data.equals("UNAUTHORIZED")) {
                    return true;
                }

                JSONObject result = new JSONObject(data);
                JSONObject member = result.getJSONObject("member");

                int memberId = member.getInt("memberId");
                String name = member.getString("name");

                // A blank server name is replaced by the member label and the id. For example,
                // memberId 42 gives the label followed by " 42", and that fallback is also what
                // gets cached.
                if (name.isEmpty()) {
                    name = getString(R.string.member) + " " + memberId;
                }
                tv_displayName.setText(name);

                // Save display name
                SharedPreferences sp = requireContext().getSharedPreferences("APP", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("DISPLAY_NAME", name);
                // commit writes synchronously. onCreateView reads this value the next time the
                // view is built.
                editor.commit();
            }
            catch (Exception e) {
                // Any parse failure, missing key, or requireContext call while detached ends up
                // here and leaves the shown name unchanged.
                e.printStackTrace();
            }
            return true;

        })).execute();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private class CustomListAdapter extends BaseAdapter {
        private final Context context;

        public CustomListAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // The menu size is fixed. getView and onItemClick each handle positions 0 to 2.
            return 3;
        }

        @Override
        public Object getItem(int i) {
            return new Object();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.listview_item_fragment_member, viewGroup, false);

            ImageView iv = view.findViewById(R.id.imageView);
            TextView tv = view.findViewById(R.id.textView);

            // Each position sets an icon, a label and a matching content description for screen
            // readers.
            switch (position) {
                case 0:
                    iv.setImageResource(R.drawable.ic_edit_document);
                    tv.setText(getString(R.string.update_member_information));
                    tv.setContentDescription(getString(R.string.update_member_information));
                    break;
                case 1:
                    iv.setImageResource(R.drawable.ic_confirmation_number);
                    tv.setText(getString(R.string.fare_concession_scheme_on_south_lantau_routes));
                    tv.setContentDescription(getString(R.string.fare_concession_scheme_on_south_lantau_routes));
                    break;
                case 2:
                    iv.setImageResource(R.drawable.ic_logout);
                    tv.setText(getString(R.string.logout));
                    tv.setContentDescription(getString(R.string.logout));
                    break;

            }
            return view;
        }
    }

    private void showConfirmLogoutDialog() {
        // Returns early when detached, because the confirm action casts getActivity to
        // MainActivity.
        if (getActivity() == null)
            return;

        new MaterialAlertDialogBuilder(requireContext())
                .setTitle(getString(R.string.logout))
                .setMessage(getString(R.string.alert_confirm_logout))
                .setPositiveButton(R.string.confirm,
                        (dialog, which) -> {
                            ((MainActivity) getActivity()).logout();
                        })
                .setNegativeButton(R.string.cancel,
                        (dialog, which) -> {
                            // do nothing
                        })
                .create().show();
    }
}
