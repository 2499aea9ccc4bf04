/*
 * Binds a booking row: a LinearLayout root containing a MaterialCardView and seven TextViews. The
 * TextViews show the booking number, departure time, pickup and drop-off stops, route name, route
 * number and status. Callers inflate the row with inflate or wrap an existing root with bind; both
 * paths end in bind. bind finds the eight children one by one and either returns a holder with
 * every field non-null or throws a NullPointerException naming the first absent view.
 */
package hk.com.seldenex.app.Passenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;

import hk.com.seldenex.app.Passenger.R;

public final class ListviewItemBookingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The view under this id in the layout must be a MaterialCardView or subclass; the lookup result
   * is assigned to this type, so any other class fails with ClassCastException in bind.
   */
  @NonNull
  public final MaterialCardView cardView;

  @NonNull
  public final TextView tvBookingNo;

  @NonNull
  public final TextView tvDepartureTime;

  @NonNull
  public final TextView tvDropoffStop;

  @NonNull
  public final TextView tvPickupStop;

  @NonNull
  public final TextView tvRouteName;

  @NonNull
  public final TextView tvRouteNo;

  @NonNull
  public final TextView tvStatus;

  /**
   * Private: bind passes the eight children only after checking each one, so no field can be null.
   */
  private ListviewItemBookingBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialCardView cardView, @NonNull TextView tvBookingNo,
      @NonNull TextView tvDepartureTime, @NonNull TextView tvDropoffStop,
      @NonNull TextView tvPickupStop, @NonNull TextView tvRouteName,
      @NonNull TextView tvRouteNo, @NonNull TextView tvStatus) {
    this.rootView = rootView;
    this.cardView = cardView;
    this.tvBookingNo = tvBookingNo;
    this.tvDepartureTime = tvDepartureTime;
    this.tvDropoffStop = tvDropoffStop;
    this.tvPickupStop = tvPickupStop;
    this.tvRouteName = tvRouteName;
    this.tvRouteNo = tvRouteNo;
    this.tvStatus = tvStatus;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListviewItemBookingBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the row is returned detached and without container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListviewItemBookingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false returns the row root itself, which bind needs. Handing
    // parent over still lets the inflater create layout params that match that container.
    View root = inflater.inflate(R.layout.listview_item_booking, parent, false);
    // Attachment is done here instead, which requires parent to be non-null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListviewItemBookingBinding bind(@NonNull View rootView) {
    // id holds the first required view that could not be found.
    int id;
    // Eight lookups run, card first and status last. Each sets id before searching, so the first
    // null breaks out with id naming that view and later views go unchecked. With tv_pickupStop
    // and tv_status both absent, the message names tv_pickupStop.
    missingId: {
      id = R.id.cardView;
      MaterialCardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.tv_bookingNo;
      TextView tvBookingNo = ViewBindings.findChildViewById(rootView, id);
      if (tvBookingNo == null) {
        break missingId;
      }

      id = R.id.tv_departureTime;
      TextView tvDepartureTime = ViewBindings.findChildViewById(rootView, id);
      if (tvDepartureTime == null) {
        break missingId;
      }

      id = R.id.tv_dropoffStop;
      TextView tvDropoffStop = ViewBindings.findChildViewById(rootView, id);
      if (tvDropoffStop == null) {
        break missingId;
      }

      id = R.id.tv_pickupStop;
      TextView tvPickupStop = ViewBindings.findChildViewById(rootView, id);
      if (tvPickupStop == null) {
        break missingId;
      }

      id = R.id.tv_routeName;
      TextView tvRouteName = ViewBindings.findChildViewById(rootView, id);
      if (tvRouteName == null) {
        break missingId;
      }

      id = R.id.tv_routeNo;
      TextView tvRouteNo = ViewBindings.findChildViewById(rootView, id);
      if (tvRouteNo == null) {
        break missingId;
      }

      id = R.id.tv_status;
      TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      // Reached only when all eight lookups succeeded; the root must be a LinearLayout for the
      // cast.
      return new ListviewItemBookingBinding((LinearLayout) rootView, cardView, tvBookingNo,
          tvDepartureTime, tvDropoffStop, tvPickupStop, tvRouteName, tvRouteNo, tvStatus);
    }
    // Builds the message from the resource name, not the raw integer id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
