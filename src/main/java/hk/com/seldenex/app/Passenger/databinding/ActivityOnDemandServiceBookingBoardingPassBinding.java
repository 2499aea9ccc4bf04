/*
 * Gives typed access to the views of the activity_on_demand_service_booking_boarding_pass layout.
 * Those views include two buttons, an image view, a progress indicator, scroll and swipe-refresh
 * containers and several text views. Either inflate overload builds the tree from that layout and
 * passes its root to bind. bind looks up each required child by ID in a fixed order and hands them
 * to the private constructor only once all are found; a missing child instead makes bind throw a
 * NullPointerException naming the first absent ID. The finished binding keeps every view in a
 * final field for its lifetime.
 */
package hk.com.seldenex.app.Passenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.LinearProgressIndicator;

import hk.com.seldenex.app.Passenger.R;

public final class ActivityOnDemandServiceBookingBoardingPassBinding implements ViewBinding {
  /**
   * The same object bind received, cast to LinearLayout; getRoot hands it back unchanged.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Assigned once in the constructor, which bind reaches only after every lookup has succeeded, so
   * no view field is ever null.
   */
  @NonNull
  public final MaterialButton btnNext;

  @NonNull
  public final MaterialButton btnPrevious;

  @NonNull
  public final ImageView ivQrcode;

  @NonNull
  public final LinearLayout linearLayout;

  @NonNull
  public final LinearProgressIndicator lpiLoading;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  @NonNull
  public final TextView tvBookingNo;

  @NonNull
  public final TextView tvCurrent;

  @NonNull
  public final TextView tvDeparture;

  @NonNull
  public final TextView tvFareType;

  @NonNull
  public final TextView tvPickupStop;

  @NonNull
  public final TextView tvRouteName;

  @NonNull
  public final TextView tvRouteNo;

  @NonNull
  public final TextView tvStatus;

  @NonNull
  public final TextView tvToken;

  /**
   * Being private means instances exist only through bind and always hold non-null views; the
   * arguments are stored without checks.
   */
  private ActivityOnDemandServiceBookingBoardingPassBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnNext, @NonNull MaterialButton btnPrevious,
      @NonNull ImageView ivQrcode, @NonNull LinearLayout linearLayout,
      @NonNull LinearProgressIndicator lpiLoading, @NonNull NestedScrollView scrollView,
      @NonNull SwipeRefreshLayout swipeRefreshLayout, @NonNull TextView tvBookingNo,
      @NonNull TextView tvCurrent, @NonNull TextView tvDeparture, @NonNull TextView tvFareType,
      @NonNull TextView tvPickupStop, @NonNull TextView tvRouteName, @NonNull TextView tvRouteNo,
      @NonNull TextView tvStatus, @NonNull TextView tvToken) {
    this.rootView = rootView;
    this.btnNext = btnNext;
    this.btnPrevious = btnPrevious;
    this.ivQrcode = ivQrcode;
    this.linearLayout = linearLayout;
    this.lpiLoading = lpiLoading;
    this.scrollView = scrollView;
    this.swipeRefreshLayout = swipeRefreshLayout;
    this.tvBookingNo = tvBookingNo;
    this.tvCurrent = tvCurrent;
    this.tvDeparture = tvDeparture;
    this.tvFareType = tvFareType;
    this.tvPickupStop = tvPickupStop;
    this.tvRouteName = tvRouteName;
    this.tvRouteNo = tvRouteNo;
    this.tvStatus = tvStatus;
    this.tvToken = tvToken;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityOnDemandServiceBookingBoardingPassBinding inflate(
      @NonNull LayoutInflater inflater) {
    // With no parent, no layout params are derived for the root and nothing is attached; the
    // caller adds the root wherever it goes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityOnDemandServiceBookingBoardingPassBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false here so the inflater returns the layout root rather than the parent,
    // which is the view bind must search and cast.
    View root = inflater.inflate(R.layout.activity_on_demand_service_booking_boarding_pass, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true fails here with a NullPointerException; a missing
      // child fails later in bind, after the root has already been added.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityOnDemandServiceBookingBoardingPassBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first view that is not found.
    int id;
    // Each break leaves id set to the lookup that failed, so the code after the block knows which
    // view to report; a full pass returns from inside the block instead.
    missingId: {
      id = R.id.btn_next;
      MaterialButton btnNext = ViewBindings.findChildViewById(rootView, id);
      if (btnNext == null) {
        break missingId;
      }

      id = R.id.btn_previous;
      MaterialButton btnPrevious = ViewBindings.findChildViewById(rootView, id);
      if (btnPrevious == null) {
        break missingId;
      }

      // Later lookups run only if earlier ones succeeded; with btn_next and btn_previous present
      // but iv_qrcode absent, the message names iv_qrcode and nothing after it is searched.
      id = R.id.iv_qrcode;
      ImageView ivQrcode = ViewBindings.findChildViewById(rootView, id);
      if (ivQrcode == null) {
        break missingId;
      }

      id = R.id.linearLayout;
      LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout == null) {
        break missingId;
      }

      id = R.id.lpi_loading;
      LinearProgressIndicator lpiLoading = ViewBindings.findChildViewById(rootView, id);
      if (lpiLoading == null) {
        break missingId;
      }

      id = R.id.scrollView;
      NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.swipeRefreshLayout;
      SwipeRefreshLayout swipeRefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshLayout == null) {
        break missingId;
      }

      id = R.id.tv_bookingNo;
      TextView tvBookingNo = ViewBindings.findChildViewById(rootView, id);
      if (tvBookingNo == null) {
        break missingId;
      }

      id = R.id.tv_current;
      TextView tvCurrent = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrent == null) {
        break missingId;
      }

      id = R.id.tv_departure;
      TextView tvDeparture = ViewBindings.findChildViewById(rootView, id);
      if (tvDeparture == null) {
        break missingId;
      }

      id = R.id.tv_fareType;
      TextView tvFareType = ViewBindings.findChildViewById(rootView, id);
      if (tvFareType == null) {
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

      id = R.id.tv_token;
      TextView tvToken = ViewBindings.findChildViewById(rootView, id);
      if (tvToken == null) {
        break missingId;
      }

      // Requires the root itself to be a LinearLayout; another root type gives a
      // ClassCastException here after all the children were found.
      return new ActivityOnDemandServiceBookingBoardingPassBinding((LinearLayout) rootView,
          btnNext, btnPrevious, ivQrcode, linearLayout, lpiLoading, scrollView, swipeRefreshLayout,
          tvBookingNo, tvCurrent, tvDeparture, tvFareType, tvPickupStop, tvRouteName, tvRouteNo,
          tvStatus, tvToken);
    }
    // Reached only through a break; getResourceName renders the failing ID as package:type/entry
    // text for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
