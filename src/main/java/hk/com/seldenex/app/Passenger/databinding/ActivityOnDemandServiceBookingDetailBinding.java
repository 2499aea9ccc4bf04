/*
 * Binds the on-demand booking detail screen's layout to typed view references, so callers can use
 * fields instead of repeated id lookups. Callers either inflate the layout through one of the two
 * inflate methods, which hand the new tree to bind, or pass an existing tree straight to bind.
 * Bind resolves every required id in a fixed order and stops at the first one it cannot find,
 * reporting it by resource name. A successful bind produces an immutable holder whose root is the
 * CoordinatorLayout at the top of the tree.
 */
package hk.com.seldenex.app.Passenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentContainerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.progressindicator.LinearProgressIndicator;

import hk.com.seldenex.app.Passenger.R;

/**
 * Instances exist only through bind, because the constructor is private, so every holder has been
 * checked to contain all twenty-eight child views plus the root.
 */
public final class ActivityOnDemandServiceBookingDetailBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, which returns it typed as CoordinatorLayout; bind
   * casts the incoming root to that type before building the holder.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final Button btnBoardingPass;

  @NonNull
  public final Button btnCancelBooking;

  @NonNull
  public final ImageButton btnCopy;

  @NonNull
  public final ImageButton btnDropoffStop;

  @NonNull
  public final ImageButton btnPickupStop;

  @NonNull
  public final Button btnProceedPayment;

  @NonNull
  public final FloatingActionButton fabBus;

  @NonNull
  public final LinearLayout llCancellationFee;

  @NonNull
  public final LinearLayout llDropoffStop;

  @NonNull
  public final LinearLayout llFareTypesContainer;

  @NonNull
  public final LinearLayout llPickupStop;

  @NonNull
  public final LinearLayout llStep;

  @NonNull
  public final LinearProgressIndicator lpiLoading;

  @NonNull
  public final LinearProgressIndicator lpiStep;

  @NonNull
  public final FragmentContainerView map;

  @NonNull
  public final RelativeLayout rlMap;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  @NonNull
  public final TextView tvBookingNo;

  @NonNull
  public final TextView tvBusLocationStatus;

  @NonNull
  public final TextView tvCancellationFee;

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

  @NonNull
  public final TextView tvTotalAmount;

  /**
   * Assigns each argument to its field and does nothing else; bind passes the views in the same
   * order as these parameters, so adding a view means changing the field, this signature and the
   * call in bind together.
   */
  private ActivityOnDemandServiceBookingDetailBinding(@NonNull CoordinatorLayout rootView,
      @NonNull Button btnBoardingPass, @NonNull Button btnCancelBooking,
      @NonNull ImageButton btnCopy, @NonNull ImageButton btnDropoffStop,
      @NonNull ImageButton btnPickupStop, @NonNull Button btnProceedPayment,
      @NonNull FloatingActionButton fabBus, @NonNull LinearLayout llCancellationFee,
      @NonNull LinearLayout llDropoffStop, @NonNull LinearLayout llFareTypesContainer,
      @NonNull LinearLayout llPickupStop, @NonNull LinearLayout llStep,
      @NonNull LinearProgressIndicator lpiLoading, @NonNull LinearProgressIndicator lpiStep,
      @NonNull FragmentContainerView map, @NonNull RelativeLayout rlMap,
      @NonNull NestedScrollView scrollView, @NonNull SwipeRefreshLayout swipeRefreshLayout,
      @NonNull TextView tvBookingNo, @NonNull TextView tvBusLocationStatus,
      @NonNull TextView tvCancellationFee, @NonNull TextView tvDepartureTime,
      @NonNull TextView tvDropoffStop, @NonNull TextView tvPickupStop,
      @NonNull TextView tvRouteName, @NonNull TextView tvRouteNo, @NonNull TextView tvStatus,
      @NonNull TextView tvTotalAmount) {
    this.rootView = rootView;
    this.btnBoardingPass = btnBoardingPass;
    this.btnCancelBooking = btnCancelBooking;
    this.btnCopy = btnCopy;
    this.btnDropoffStop = btnDropoffStop;
    this.btnPickupStop = btnPickupStop;
    this.btnProceedPayment = btnProceedPayment;
    this.fabBus = fabBus;
    this.llCancellationFee = llCancellationFee;
    this.llDropoffStop = llDropoffStop;
    this.llFareTypesContainer = llFareTypesContainer;
    this.llPickupStop = llPickupStop;
    this.llStep = llStep;
    this.lpiLoading = lpiLoading;
    this.lpiStep = lpiStep;
    this.map = map;
    this.rlMap = rlMap;
    this.scrollView = scrollView;
    this.swipeRefreshLayout = swipeRefreshLayout;
    this.tvBookingNo = tvBookingNo;
    this.tvBusLocationStatus = tvBusLocationStatus;
    this.tvCancellationFee = tvCancellationFee;
    this.tvDepartureTime = tvDepartureTime;
    this.tvDropoffStop = tvDropoffStop;
    this.tvPickupStop = tvPickupStop;
    this.tvRouteName = tvRouteName;
    this.tvRouteNo = tvRouteNo;
    this.tvStatus = tvStatus;
    this.tvTotalAmount = tvTotalAmount;
  }

  /**
   * Narrows the ViewBinding return type to CoordinatorLayout, so an activity can pass the result
   * straight to setContentView or use it as a coordinator without casting.
   */
  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Shortcut that inflates with no parent and no attachment; layout params on the root are then
   * not resolved against any parent.
   */
  @NonNull
  public static ActivityOnDemandServiceBookingDetailBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates the booking detail layout and binds it in one call; if attachToParent is true, parent
   * must be non-null, because the root is added to it directly.
   */
  @NonNull
  public static ActivityOnDemandServiceBookingDetailBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false for attachment even when a parent is given, so the inflater returns the
    // layout's own root rather than the parent; the parent only supplies layout params here.
    View root = inflater.inflate(R.layout.activity_on_demand_service_booking_detail, parent, false);
    // Attaching by hand after inflation keeps the value handed to bind as the layout root, which
    // bind needs for its CoordinatorLayout cast.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up each required view under rootView and builds the holder only when all are present;
   * any gap ends in a NullPointerException that names the missing id.
   */
  @NonNull
  public static ActivityOnDemandServiceBookingDetailBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress, so after a break it still identifies exactly which
    // view was missing.
    int id;
    // The labeled block lets each failed lookup jump past the constructor call to the error path
    // with a single break, without nesting or repeated throw statements.
    missingId: {
      id = R.id.btn_boardingPass;
      // The lookup is typed by the declared variable; a view with this id but a different widget
      // class would surface as a ClassCastException rather than as a missing view.
      Button btnBoardingPass = ViewBindings.findChildViewById(rootView, id);
      if (btnBoardingPass == null) {
        break missingId;
      }

      id = R.id.btn_cancelBooking;
      Button btnCancelBooking = ViewBindings.findChildViewById(rootView, id);
      if (btnCancelBooking == null) {
        break missingId;
      }

      id = R.id.btn_copy;
      ImageButton btnCopy = ViewBindings.findChildViewById(rootView, id);
      if (btnCopy == null) {
        break missingId;
      }

      id = R.id.btn_dropoffStop;
      ImageButton btnDropoffStop = ViewBindings.findChildViewById(rootView, id);
      if (btnDropoffStop == null) {
        break missingId;
      }

      id = R.id.btn_pickupStop;
      ImageButton btnPickupStop = ViewBindings.findChildViewById(rootView, id);
      if (btnPickupStop == null) {
        break missingId;
      }

      id = R.id.btn_proceedPayment;
      Button btnProceedPayment = ViewBindings.findChildViewById(rootView, id);
      if (btnProceedPayment == null) {
        break missingId;
      }

      id = R.id.fab_bus;
      FloatingActionButton fabBus = ViewBindings.findChildViewById(rootView, id);
      if (fabBus == null) {
        break missingId;
      }

      id = R.id.ll_cancellationFee;
      LinearLayout llCancellationFee = ViewBindings.findChildViewById(rootView, id);
      if (llCancellationFee == null) {
        break missingId;
      }

      id = R.id.ll_dropoffStop;
      LinearLayout llDropoffStop = ViewBindings.findChildViewById(rootView, id);
      if (llDropoffStop == null) {
        break missingId;
      }

      id = R.id.ll_fareTypesContainer;
      LinearLayout llFareTypesContainer = ViewBindings.findChildViewById(rootView, id);
      if (llFareTypesContainer == null) {
        break missingId;
      }

      id = R.id.ll_pickupStop;
      LinearLayout llPickupStop = ViewBindings.findChildViewById(rootView, id);
      if (llPickupStop == null) {
        break missingId;
      }

      id = R.id.ll_step;
      LinearLayout llStep = ViewBindings.findChildViewById(rootView, id);
      if (llStep == null) {
        break missingId;
      }

      id = R.id.lpi_loading;
      LinearProgressIndicator lpiLoading = ViewBindings.findChildViewById(rootView, id);
      if (lpiLoading == null) {
        break missingId;
      }

      id = R.id.lpi_step;
      LinearProgressIndicator lpiStep = ViewBindings.findChildViewById(rootView, id);
      if (lpiStep == null) {
        break missingId;
      }

      id = R.id.map;
      FragmentContainerView map = ViewBindings.findChildViewById(rootView, id);
      if (map == null) {
        break missingId;
      }

      id = R.id.rl_map;
      RelativeLayout rlMap = ViewBindings.findChildViewById(rootView, id);
      if (rlMap == null) {
        break missingId;
      }

      // This and the id below are ids that the history screen's layout also uses, so both screens
      // resolve the same resource ids.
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

      id = R.id.tv_busLocationStatus;
      TextView tvBusLocationStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvBusLocationStatus == null) {
        break missingId;
      }

      id = R.id.tv_cancellation_fee;
      TextView tvCancellationFee = ViewBindings.findChildViewById(rootView, id);
      if (tvCancellationFee == null) {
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

      id = R.id.tv_totalAmount;
      TextView tvTotalAmount = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalAmount == null) {
        break missingId;
      }

      // Reached only when all lookups succeeded; the cast requires the layout's root to be a
      // CoordinatorLayout, otherwise a ClassCastException is thrown here instead of the
      // missing-view error.
      return new ActivityOnDemandServiceBookingDetailBinding((CoordinatorLayout) rootView,
          btnBoardingPass, btnCancelBooking, btnCopy, btnDropoffStop, btnPickupStop,
          btnProceedPayment, fabBus, llCancellationFee, llDropoffStop, llFareTypesContainer,
          llPickupStop, llStep, lpiLoading, lpiStep, map, rlMap, scrollView, swipeRefreshLayout,
          tvBookingNo, tvBusLocationStatus, tvCancellationFee, tvDepartureTime, tvDropoffStop,
          tvPickupStop, tvRouteName, tvRouteNo, tvStatus, tvTotalAmount);
    }
    // Converts the failing id to its full resource name; for example, if btn_boardingPass exists
    // but btn_cancelBooking does not, id still holds R.id.btn_cancelBooking and the name ends in
    // ":id/btn_cancelBooking".
    String missingId = rootView.getResources().getResourceName(id);
    // Only the first missing view in lookup order is reported, even if several are absent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
