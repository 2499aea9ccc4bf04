/*
 * Binds a departure choice row for a booking screen: a LinearLayout root holding a Material card,
 * a checkbox, and texts for available seats, departure time and status. Inflation goes through
 * inflate and then bind. bind requires all five children to be found by id before it calls the
 * private constructor. A failed lookup ends in a NullPointerException naming the first id not
 * found, so callers never receive a binding with a null view.
 */
package hk.com.seldenex.app.Passenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;

import hk.com.seldenex.app.Passenger.R;

public final class ListviewItemOnDemandServiceBookingCreate1DepartureBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialCardView cardView;

  @NonNull
  public final CheckBox checkbox;

  @NonNull
  public final TextView tvAvailableSeat;

  @NonNull
  public final TextView tvDepartureTime;

  @NonNull
  public final TextView tvStatus;

  private ListviewItemOnDemandServiceBookingCreate1DepartureBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialCardView cardView, @NonNull CheckBox checkbox,
      @NonNull TextView tvAvailableSeat, @NonNull TextView tvDepartureTime,
      @NonNull TextView tvStatus) {
    this.rootView = rootView;
    this.cardView = cardView;
    this.checkbox = checkbox;
    this.tvAvailableSeat = tvAvailableSeat;
    this.tvDepartureTime = tvDepartureTime;
    this.tvStatus = tvStatus;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the row root gets no layout params from a container at this point.
   */
  @NonNull
  public static ListviewItemOnDemandServiceBookingCreate1DepartureBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListviewItemOnDemandServiceBookingCreate1DepartureBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that the row root, not the parent, comes back and can be bound; the
    // parent is used only for layout params.
    View root = inflater.inflate(R.layout.listview_item_on_demand_service_booking_create_1_departure, parent, false);
    // Adding by hand needs a non-null parent; passing true with a null parent throws
    // NullPointerException here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListviewItemOnDemandServiceBookingCreate1DepartureBinding bind(
      @NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Checks run cardView, checkbox, tv_availableSeat, tv_departureTime, then tv_status. For
    // example, a row whose layout lacks checkbox stops at the second check and reports checkbox,
    // even if later views are missing too.
    missingId: {
      id = R.id.cardView;
      MaterialCardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.checkbox;
      CheckBox checkbox = ViewBindings.findChildViewById(rootView, id);
      if (checkbox == null) {
        break missingId;
      }

      id = R.id.tv_availableSeat;
      TextView tvAvailableSeat = ViewBindings.findChildViewById(rootView, id);
      if (tvAvailableSeat == null) {
        break missingId;
      }

      id = R.id.tv_departureTime;
      TextView tvDepartureTime = ViewBindings.findChildViewById(rootView, id);
      if (tvDepartureTime == null) {
        break missingId;
      }

      id = R.id.tv_status;
      TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException.
      return new ListviewItemOnDemandServiceBookingCreate1DepartureBinding((LinearLayout) rootView,
          cardView, checkbox, tvAvailableSeat, tvDepartureTime, tvStatus);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
