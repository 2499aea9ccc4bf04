/*
 * Binds the booking history layout's filter chips, list, progress bar, refresh container, logout
 * button and text views to typed fields on a LinearLayout root. The inflate methods build the tree
 * and pass it to bind, which checks twelve ids in sequence and builds the holder only when all are
 * present. A failed lookup is reported by resource name through a NullPointerException. The fields
 * are final, so the holder always refers to the tree it was bound to.
 */
package hk.com.seldenex.app.Passenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.progressindicator.LinearProgressIndicator;

import hk.com.seldenex.app.Passenger.R;

/**
 * Created only through bind, since the constructor is private.
 */
public final class ActivityOnDemandServiceBookingHistoryBinding implements ViewBinding {
  /**
   * Returned by getRoot as a LinearLayout; bind casts the layout root to this type, so the
   * layout's top element must be a LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnLogout;

  @NonNull
  public final Chip chipAll;

  @NonNull
  public final Chip chipCancelled;

  @NonNull
  public final Chip chipConfirmed;

  /**
   * The chip group is looked up by its own id, separately from the chips; bind does not check that
   * the chips are inside this group.
   */
  @NonNull
  public final ChipGroup chipGroupStatusFilter;

  @NonNull
  public final Chip chipNotPaid;

  @NonNull
  public final Chip chipPending;

  @NonNull
  public final LinearProgressIndicator linearProgressIndicator;

  @NonNull
  public final ListView listView;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  @NonNull
  public final TextView tvContactInfo;

  @NonNull
  public final TextView tvNoData;

  private ActivityOnDemandServiceBookingHistoryBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnLogout, @NonNull Chip chipAll, @NonNull Chip chipCancelled,
      @NonNull Chip chipConfirmed, @NonNull ChipGroup chipGroupStatusFilter,
      @NonNull Chip chipNotPaid, @NonNull Chip chipPending,
      @NonNull LinearProgressIndicator linearProgressIndicator, @NonNull ListView listView,
      @NonNull SwipeRefreshLayout swipeRefreshLayout, @NonNull TextView tvContactInfo,
      @NonNull TextView tvNoData) {
    this.rootView = rootView;
    this.btnLogout = btnLogout;
    this.chipAll = chipAll;
    this.chipCancelled = chipCancelled;
    this.chipConfirmed = chipConfirmed;
    this.chipGroupStatusFilter = chipGroupStatusFilter;
    this.chipNotPaid = chipNotPaid;
    this.chipPending = chipPending;
    this.linearProgressIndicator = linearProgressIndicator;
    this.listView = listView;
    this.swipeRefreshLayout = swipeRefreshLayout;
    this.tvContactInfo = tvContactInfo;
    this.tvNoData = tvNoData;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityOnDemandServiceBookingHistoryBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching, the usual form when the result is passed to
    // setContentView.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityOnDemandServiceBookingHistoryBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is always false here so that the returned view is the layout root; when
    // attachToParent is true, the root is added to parent by hand, which requires parent to be
    // non-null.
    View root = inflater.inflate(R.layout.activity_on_demand_service_booking_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityOnDemandServiceBookingHistoryBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup that returns null breaks out of this block, skipping construction and falling
    // through to the error path.
    missingId: {
      id = R.id.btn_logout;
      MaterialButton btnLogout = ViewBindings.findChildViewById(rootView, id);
      if (btnLogout == null) {
        break missingId;
      }

      id = R.id.chip_all;
      Chip chipAll = ViewBindings.findChildViewById(rootView, id);
      if (chipAll == null) {
        break missingId;
      }

      id = R.id.chip_cancelled;
      Chip chipCancelled = ViewBindings.findChildViewById(rootView, id);
      if (chipCancelled == null) {
        break missingId;
      }

      id = R.id.chip_confirmed;
      Chip chipConfirmed = ViewBindings.findChildViewById(rootView, id);
      if (chipConfirmed == null) {
        break missingId;
      }

      // Lookups run in field order, so if both chip_not_paid and this group were missing, this
      // group's id would be the one reported.
      id = R.id.chipGroup_statusFilter;
      ChipGroup chipGroupStatusFilter = ViewBindings.findChildViewById(rootView, id);
      if (chipGroupStatusFilter == null) {
        break missingId;
      }

      id = R.id.chip_not_paid;
      Chip chipNotPaid = ViewBindings.findChildViewById(rootView, id);
      if (chipNotPaid == null) {
        break missingId;
      }

      id = R.id.chip_pending;
      Chip chipPending = ViewBindings.findChildViewById(rootView, id);
      if (chipPending == null) {
        break missingId;
      }

      id = R.id.linearProgressIndicator;
      LinearProgressIndicator linearProgressIndicator = ViewBindings.findChildViewById(rootView, id);
      if (linearProgressIndicator == null) {
        break missingId;
      }

      id = R.id.listView;
      ListView listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      id = R.id.swipeRefreshLayout;
      SwipeRefreshLayout swipeRefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshLayout == null) {
        break missingId;
      }

      id = R.id.tv_contactInfo;
      TextView tvContactInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvContactInfo == null) {
        break missingId;
      }

      id = R.id.tv_noData;
      TextView tvNoData = ViewBindings.findChildViewById(rootView, id);
      if (tvNoData == null) {
        break missingId;
      }

      // Only reached after all twelve lookups returned views; the cast fails with
      // ClassCastException if the root is not a LinearLayout.
      return new ActivityOnDemandServiceBookingHistoryBinding((LinearLayout) rootView, btnLogout,
          chipAll, chipCancelled, chipConfirmed, chipGroupStatusFilter, chipNotPaid, chipPending,
          linearProgressIndicator, listView, swipeRefreshLayout, tvContactInfo, tvNoData);
    }
    // id still holds the lookup that failed, so getResourceName yields its full name, ending in
    // ":id/" followed by the missing entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
