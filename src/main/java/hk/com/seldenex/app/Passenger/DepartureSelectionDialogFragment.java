/*
 * Shows a full-screen dialog that lists on-demand departures as cards, lets the user pick one that
 * still has seats, and reports the choice to the host activity as an index into the list the
 * dialog was created with. newInstance packs the departures, locale and previous departure id into
 * arguments, and onCreate unpacks them. onCreateView builds the toolbar, list and status chips,
 * and each chip change runs updateDisplayedList, which rebuilds the filtered list and its adapter.
 * The selection is shared state held as a departure id in currDepartureId, with -1 meaning none:
 * row clicks write it and the toolbar confirm action reads it. The host activity must implement
 * OnDepartureSelectedListener, as onAttach enforces.
 */
package hk.com.seldenex.app.Passenger;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.chip.ChipGroup;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.stream.Collectors;

public class DepartureSelectionDialogFragment extends DialogFragment {
    ListView listView;
    private DepartureAdapter adapter;
    private ArrayList<OnDemandServiceDeparture> allDepartures;
    /**
     * Rows currently shown. updateDisplayedList replaces this list, so the adapter and the item
     * click listener must both read this same field.
     */
    private ArrayList<OnDemandServiceDeparture> filteredDepartures;
    private Locale locale;
    private ChipGroup chipGroup_statusFilter;

    /**
     * Departure id passed in by the caller, used as the fallback selection and as the pre-ticked
     * row.
     */
    private int prevDepartureId;
    /**
     * Selected departure id, or -1 when nothing is selected. It is kept as an id rather than a
     * position so that it stays valid when filtering moves rows.
     */
    private int currDepartureId = -1;
    private OnDepartureSelectedListener listener;

    private String currentFilter = "ALL"; // "ALL" or "CONFIRMED"

    /**
     * The values go into the fragment arguments as Serializable entries, so the fragment framework
     * can restore them when the dialog is recreated.
     */
    public static DepartureSelectionDialogFragment newInstance(
            final ArrayList<OnDemandServiceDeparture> items, final Locale locale,
            final int prevDepartureId) {

        DepartureSelectionDialogFragment fragment = new DepartureSelectionDialogFragment();

        Bundle args = new Bundle();
        args.putSerializable("departures", items);
        args.putSerializable("locale", locale);
        args.putInt("prevDepartureId", prevDepartureId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 設定全螢幕樣式
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle);

        if (getArguments() != null) {
            // Unchecked cast that relies on newInstance having stored an ArrayList under this key.
            allDepartures = (ArrayList<OnDemandServiceDeparture>) getArguments().getSerializable("departures");
            // 初始化 filteredDepartures 為全部資料的複本
            filteredDepartures = new ArrayList<>(allDepartures);
            locale = (Locale) getArguments().getSerializable("locale");
            prevDepartureId = getArguments().getInt("prevDepartureId");
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            // The host activity itself must be the listener. Any other context fails at once with
            // a message naming it.
            listener = (OnDepartureSelectedListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context + " must implement OnDepartureSelectedListener");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_departure_selection, container, false);

        // 設定 Toolbar 選單按鈕點擊
        MaterialToolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(v -> {
            dismiss();
        });

        toolbar.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.action_confirm) {
                // 執行確認邏輯
                if (this.currDepartureId != -1) {
                    // The search runs over allDepartures, not filteredDepartures, so the reported
                    // index matches the caller's list even while the CONFIRMED filter hides rows.
                    // For example, with departure ids 4, 7 and 9 and id 9 selected, the listener
                    // receives 2.
                    for (int i = 0; i < allDepartures.size(); i++) {
                        if (allDepartures.get(i).getDepartureId() == this.currDepartureId) {
                            listener.onDepartureSelected(i);
                            dismiss();
                            return true;
                        }
                    }
                }
            }
            // Reached for other menu items, when nothing is selected, or when the id is not found.
            // Returning false leaves the click unhandled and the dialog open.
            return false;
        });

        // 初始化ListView
        listView = view.findViewById(R.id.listView);
        chipGroup_statusFilter = view.findViewById(R.id.chipGroup_statusFilter);

        // 初始化 Adapter
        adapter = new DepartureAdapter(getContext(), filteredDepartures, locale);
        // This first adapter is replaced straight away by the updateDisplayedList call at the end
        // of this method.
        listView.setAdapter(adapter);

        // Listener
        listView.setOnItemClickListener((parent, view1, position, id) -> {
            // Reads the filteredDepartures field, which updateDisplayedList reassigns together
            // with the adapter, so the position maps to the row actually shown.
            this.currDepartureId = filteredDepartures.get(position).getDepartureId();
            // Rebinds every visible row so that only the row with the new id is ticked.
            adapter.notifyDataSetChanged();
        });

        // Chip Group 監聽 (單選邏輯)
        chipGroup_statusFilter.setOnCheckedChangeListener((group, checkedId) -> {
            // Any other checkedId leaves currentFilter unchanged, but the list is still rebuilt.
            if (checkedId == R.id.chip_all) {
                currentFilter = "ALL";
            } else if (checkedId == R.id.chip_confirmed) {
                currentFilter = "CONFIRMED";
            }
            updateDisplayedList();
        });

        // 初始顯示
        updateDisplayedList();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Together with the full-screen style set in onCreate, matching the parent in both
            // directions makes the dialog window fill the screen.
            int width = WindowManager.LayoutParams.MATCH_PARENT;
            int height = WindowManager.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
        }
    }

    /**
     * Selection is kept by departure id, so it survives refiltering. If the current choice is
     * filtered out, the previous departure is chosen if it is visible and not full, otherwise
     * nothing. For example, if unconfirmed departure 7 is selected and the filter changes to
     * CONFIRMED, prevDepartureId becomes the selection only if that departure is confirmed.
     */
    private void updateDisplayedList() {
        if (currentFilter.equals("ALL")) {
            filteredDepartures = new ArrayList<>(allDepartures);
        } else {
            // Streams need API level 24 (N). The loop below builds the same list on older devices.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                filteredDepartures = allDepartures.stream()
                        .filter(OnDemandServiceDeparture::isConfirmed)
                        .collect(Collectors.toCollection(ArrayList::new));
            } else {
                filteredDepartures = new ArrayList<>();
                for (OnDemandServiceDeparture departure : allDepartures) {
                    if (departure.isConfirmed()) {
                        filteredDepartures.add(departure);
                    }
                }
            }
        }

        // Reset the selection if it is no longer visible, falling back to the previous departure
        // while it still has seats
        boolean isSelectedStillVisible = false;
        // Only ids are compared, so the selection survives even when its row moves to a new
        // position.
        for (OnDemandServiceDeparture departure : filteredDepartures) {
            if (departure.getDepartureId() == currDepartureId) {
                isSelectedStillVisible = true;
                break;
            }
        }
        if (!isSelectedStillVisible) {
            currDepartureId = -1;
            for (OnDemandServiceDeparture departure : filteredDepartures) {
                if (departure.getDepartureId() == prevDepartureId && departure.getAvailableSeat() > 0) {
                    currDepartureId = prevDepartureId;
                    break;
                }
            }
        }

        // A new adapter is built over the new list instead of changing the old one. The field must
        // be updated too, because the item click listener calls notifyDataSetChanged through it.
        adapter = new DepartureAdapter(getContext(), filteredDepartures, locale);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    public interface OnDepartureSelectedListener {
        void onDepartureSelected(int selectedPosition);
    }

    /**
     * Binds each departure to a card row. It reads and writes the enclosing fragment's
     * currDepartureId and prevDepartureId, so selection changes made here are what the confirm
     * action sees.
     */
    private class DepartureAdapter extends BaseAdapter {
        private final LayoutInflater inflater;
        private final ArrayList<OnDemandServiceDeparture> departures;
        private final Context context;
        private final Locale locale;

        DepartureAdapter(Context context, ArrayList<OnDemandServiceDeparture> departures, Locale locale) {
            this.context = context;
            // Keeps the list reference it is given. updateDisplayedList builds a new adapter
            // rather than changing this one.
            this.departures = departures;
            this.locale = locale;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return departures.size();
        }

        @Override
        public Object getItem(int position) {
            return departures.get(position);
        }

        class ViewHolder {
            MaterialCardView cardView;
            CheckBox checkbox;
            TextView tv_departureTime;
            TextView tv_status;
            TextView tv_availableSeat;
            /**
             * The seat label's original text colours, captured at inflation so that a recycled row
             * can undo the error colour.
             */
            ColorStateList availableSeatColors;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // 1. 處理 convertView 的重用
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.listview_item_on_demand_service_booking_create_1_departure, parent, false);
                holder = new ViewHolder();
                holder.cardView = convertView.findViewById(R.id.cardView);
                holder.checkbox = convertView.findViewById(R.id.checkbox);
                holder.tv_departureTime = convertView.findViewById(R.id.tv_departureTime);
                holder.tv_status = convertView.findViewById(R.id.tv_status);
                holder.tv_availableSeat = convertView.findViewById(R.id.tv_availableSeat);
                holder.availableSeatColors = holder.tv_availableSeat.getTextColors();
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // 2. 取得當前資料
            OnDemandServiceDeparture currentDeparture = departures.get(position);

            // 3. 設定日期文字
            SimpleDateFormat dateFormat;
            // Chinese locales get a year-month-day pattern with Chinese unit characters. All other
            // locales get day, short month name and year.
            if (locale.getLanguage().equals("zh")) {
                dateFormat = new SimpleDateFormat("yyyy年MM月dd日", locale);
            } else {
                dateFormat = new SimpleDateFormat("d MMM yyyy", locale);
            }
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", locale);
            // Date and 24-hour time are both formatted from the same timestamp and joined by a
            // single space.
            holder.tv_departureTime.setText(dateFormat.format(currentDeparture.getTime().getTime()) + " " + timeFormat.format(currentDeparture.getTime().getTime()));

            // 4. 設定剩餘座位
            String availableSeat = context.getString(R.string.available_seat) + currentDeparture.getAvailableSeat();
            // The count is appended directly after the localized label with no separator added
            // here.
            holder.tv_availableSeat.setText(availableSeat);
            // A departure with zero seats cannot be picked. Its card is disabled and its checkbox
            // hidden. A recycled row that showed one gets its colour and checkbox back.
            if (currentDeparture.getAvailableSeat() == 0) {
                // Only exactly zero seats switches the label to the error colour. The enabled
                // state is set later from the greater-than-zero test.
                holder.tv_availableSeat.setTextColor(getResources().getColor(R.color.md_theme_error));
                holder.cardView.setEnabled(false);
                holder.checkbox.setVisibility(View.INVISIBLE);
            } else {
                holder.tv_availableSeat.setTextColor(holder.availableSeatColors);
                holder.checkbox.setVisibility(View.VISIBLE);
            }

            // 5. 設定狀態
            if (currentDeparture.isConfirmed()) {
                holder.tv_status.setText(context.getString(R.string.confirmed));
                holder.tv_status.setTextColor(getResources().getColor(R.color.status_confirmed_tint));
            } else {
                // Pending rows show booked count against the minimum. For example, 3 booked with a
                // minimum of 5 gives the label followed by " (3/5)".
                String text = context.getString(R.string.minimum_booked_count_not_yet_reached) + " (" + currentDeparture.getPassengerBooked() + "/" + currentDeparture.getMinimumPassengerBooked() + ")";
                holder.tv_status.setText(text);
                holder.tv_status.setTextColor(getResources().getColor(R.color.status_pending_tint));
            }

            // 6. 在尚未選一班時預選前一班，並 Announce 目前選定班次
            boolean isPrev = (currentDeparture.getDepartureId() == prevDepartureId);
            // 判斷是否為「首次載入狀態」：尚未選取任何班次
            boolean isFirstLoad = (currDepartureId == -1);

            // The previous departure is ticked and announced only while nothing is selected.
            // currDepartureId itself is not changed here.
            if (isPrev && isFirstLoad) {
                holder.checkbox.setChecked(true);
                holder.cardView.announceForAccessibility(getAccessibilityText(currentDeparture));
            } else {
                // 判斷是否選中
                holder.checkbox.setChecked(currentDeparture.getDepartureId() == currDepartureId);
            }

            // 7. 設定 Checkbox 點擊事件
            holder.checkbox.setOnClickListener(v -> {
                // Listeners are set again on every bind so that a recycled view acts on the
                // departure at its current position. The seat test repeats the enabled-state rule
                // as a guard.
                if (currentDeparture.getAvailableSeat() > 0) {
                    currDepartureId = currentDeparture.getDepartureId();
                    holder.cardView.announceForAccessibility(getAccessibilityText(currentDeparture));
                    // Redraws all rows so the old row is unticked and the new one ticked.
                    notifyDataSetChanged();
                }
            });

            // 8. 設定 CardView 點擊事件
            holder.cardView.setOnClickListener((v) -> {
                // Uses the same selection path as the checkbox, so tapping anywhere on the card
                // selects the departure.
                if (currentDeparture.getAvailableSeat() > 0) {
                    currDepartureId = currentDeparture.getDepartureId();
                    holder.cardView.announceForAccessibility(getAccessibilityText(currentDeparture));
                    notifyDataSetChanged();
                }
            });

            // Because this runs on every bind, it also re-enables a recycled card that was
            // disabled while showing a full departure.
            holder.cardView.setEnabled(currentDeparture.getAvailableSeat() > 0);
            holder.checkbox.setEnabled(currentDeparture.getAvailableSeat() > 0);

            return convertView;
        }

        private String getAccessibilityText(final OnDemandServiceDeparture departure) {
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", locale);
            // The announcement gives only the time, not the date.
            return getString(R.string.selected_departure_time) + " " + timeFormat.format(departure.getTime().getTime());
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids are not stable across filtering.
            return position;
        }
    }
}
