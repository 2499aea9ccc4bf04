/*
 * Binds the views of the activity_on_demand_service_booking_create1 layout into one object of
 * typed, non-null fields. A caller either inflates the layout through one of the two inflate
 * methods or passes an already inflated root to bind. Both paths end in bind, which looks up every
 * required child by id and builds the object only when all of them exist. The object keeps the
 * root CoordinatorLayout and the booking screen's inputs, buttons, progress bars, tabs, pager and
 * summary texts. getRoot hands back that root so an activity can set it as its content view.
 */
package hk.com.seldenex.app.Passenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import hk.com.seldenex.app.Passenger.R;

/**
 * Implementing ViewBinding lets generic code ask for the root view. Instances can only come from
 * bind, because the constructor is private.
 */
public final class ActivityOnDemandServiceBookingCreate1Binding implements ViewBinding {
  /**
   * Kept private and reached only through getRoot, which narrows the interface's return type to
   * CoordinatorLayout.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * Every public view field is final and set once in the constructor. bind refuses to construct
   * the object unless each lookup returned a view, so none of these fields is null.
   */
  @NonNull
  public final AutoCompleteTextView actvDeparture;

  @NonNull
  public final AutoCompleteTextView actvDropoffStop;

  @NonNull
  public final AutoCompleteTextView actvPickupStop;

  @NonNull
  public final ImageButton btnDropoffStop;

  @NonNull
  public final Button btnNextStep;

  @NonNull
  public final ImageButton btnPickupStop;

  @NonNull
  public final TextInputEditText etDate;

  @NonNull
  public final LinearLayout llFareContainer;

  @NonNull
  public final LinearProgressIndicator lpiDeparture;

  @NonNull
  public final LinearProgressIndicator lpiLoading;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final TextInputLayout tilDate;

  @NonNull
  public final TextInputLayout tilDeparture;

  @NonNull
  public final TextView tvRouteName;

  @NonNull
  public final TextView tvRouteNo;

  @NonNull
  public final TextView tvTotalAmount;

  @NonNull
  public final TextView tvTotalNoOfPassengers;

  @NonNull
  public final ViewPager2 vpContent;

  /**
   * Private so that every instance first passes bind's null checks. It only stores each argument
   * in the field of the same name.
   */
  private ActivityOnDemandServiceBookingCreate1Binding(@NonNull CoordinatorLayout rootView,
      @NonNull AutoCompleteTextView actvDeparture, @NonNull AutoCompleteTextView actvDropoffStop,
      @NonNull AutoCompleteTextView actvPickupStop, @NonNull ImageButton btnDropoffStop,
      @NonNull Button btnNextStep, @NonNull ImageButton btnPickupStop,
      @NonNull TextInputEditText etDate, @NonNull LinearLayout llFareContainer,
      @NonNull LinearProgressIndicator lpiDeparture, @NonNull LinearProgressIndicator lpiLoading,
      @NonNull NestedScrollView scrollView, @NonNull TabLayout tabLayout,
      @NonNull TextInputLayout tilDate, @NonNull TextInputLayout tilDeparture,
      @NonNull TextView tvRouteName, @NonNull TextView tvRouteNo, @NonNull TextView tvTotalAmount,
      @NonNull TextView tvTotalNoOfPassengers, @NonNull ViewPager2 vpContent) {
    this.rootView = rootView;
    this.actvDeparture = actvDeparture;
    this.actvDropoffStop = actvDropoffStop;
    this.actvPickupStop = actvPickupStop;
    this.btnDropoffStop = btnDropoffStop;
    this.btnNextStep = btnNextStep;
    this.btnPickupStop = btnPickupStop;
    this.etDate = etDate;
    this.llFareContainer = llFareContainer;
    this.lpiDeparture = lpiDeparture;
    this.lpiLoading = lpiLoading;
    this.scrollView = scrollView;
    this.tabLayout = tabLayout;
    this.tilDate = tilDate;
    this.tilDeparture = tilDeparture;
    this.tvRouteName = tvRouteName;
    this.tvRouteNo = tvRouteNo;
    this.tvTotalAmount = tvTotalAmount;
    this.tvTotalNoOfPassengers = tvTotalNoOfPassengers;
    this.vpContent = vpContent;
  }

  /**
   * Returns the root given to bind, so repeated calls never inflate the layout again.
   */
  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Short form for an activity. It inflates with no parent and without attaching, so the root gets
   * no layout params from a container.
   */
  @NonNull
  public static ActivityOnDemandServiceBookingCreate1Binding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityOnDemandServiceBookingCreate1Binding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, and the view is added below instead. Passing
    // parent still lets the inflater build layout params that match that container.
    View root = inflater.inflate(R.layout.activity_on_demand_service_booking_create1, parent, false);
    // A true flag with a null parent fails with a NullPointerException at addView, so callers that
    // attach must supply the parent.
    if (attachToParent) {
      parent.addView(root);
    }
    // Both inflate paths end here, so a layout lacking a required id fails the same way whether it
    // was inflated here or bound directly.
    return bind(root);
  }

  /**
   * Checks the ids in the fixed order below and stops at the first absent one. For example, if
   * tv_routeName is missing while every earlier view exists, id holds R.id.tv_routeName when the
   * block is left, and the four later lookups never run.
   */
  @NonNull
  public static ActivityOnDemandServiceBookingCreate1Binding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be reported after the block.
    int id;
    missingId: {
      id = R.id.actv_departure;
      AutoCompleteTextView actvDeparture = ViewBindings.findChildViewById(rootView, id);
      if (actvDeparture == null) {
        break missingId;
      }

      id = R.id.actv_dropoffStop;
      AutoCompleteTextView actvDropoffStop = ViewBindings.findChildViewById(rootView, id);
      if (actvDropoffStop == null) {
        break missingId;
      }

      id = R.id.actv_pickupStop;
      AutoCompleteTextView actvPickupStop = ViewBindings.findChildViewById(rootView, id);
      if (actvPickupStop == null) {
        break missingId;
      }

      id = R.id.btn_dropoffStop;
      ImageButton btnDropoffStop = ViewBindings.findChildViewById(rootView, id);
      if (btnDropoffStop == null) {
        break missingId;
      }

      id = R.id.btn_nextStep;
      Button btnNextStep = ViewBindings.findChildViewById(rootView, id);
      if (btnNextStep == null) {
        break missingId;
      }

      id = R.id.btn_pickupStop;
      ImageButton btnPickupStop = ViewBindings.findChildViewById(rootView, id);
      if (btnPickupStop == null) {
        break missingId;
      }

      id = R.id.et_date;
      TextInputEditText etDate = ViewBindings.findChildViewById(rootView, id);
      if (etDate == null) {
        break missingId;
      }

      id = R.id.ll_fareContainer;
      LinearLayout llFareContainer = ViewBindings.findChildViewById(rootView, id);
      if (llFareContainer == null) {
        break missingId;
      }

      id = R.id.lpi_departure;
      LinearProgressIndicator lpiDeparture = ViewBindings.findChildViewById(rootView, id);
      if (lpiDeparture == null) {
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

      id = R.id.tabLayout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.til_date;
      TextInputLayout tilDate = ViewBindings.findChildViewById(rootView, id);
      if (tilDate == null) {
        break missingId;
      }

      id = R.id.til_departure;
      TextInputLayout tilDeparture = ViewBindings.findChildViewById(rootView, id);
      if (tilDeparture == null) {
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

      id = R.id.tv_totalAmount;
      TextView tvTotalAmount = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalAmount == null) {
        break missingId;
      }

      id = R.id.tv_totalNoOfPassengers;
      TextView tvTotalNoOfPassengers = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalNoOfPassengers == null) {
        break missingId;
      }

      id = R.id.vp_content;
      ViewPager2 vpContent = ViewBindings.findChildViewById(rootView, id);
      if (vpContent == null) {
        break missingId;
      }

      // Reached only when all nineteen lookups succeeded. The cast assumes the layout's root
      // element is a CoordinatorLayout; any other root type throws ClassCastException here rather
      // than the missing-view error below.
      return new ActivityOnDemandServiceBookingCreate1Binding((CoordinatorLayout) rootView,
          actvDeparture, actvDropoffStop, actvPickupStop, btnDropoffStop, btnNextStep,
          btnPickupStop, etDate, llFareContainer, lpiDeparture, lpiLoading, scrollView, tabLayout,
          tilDate, tilDeparture, tvRouteName, tvRouteNo, tvTotalAmount, tvTotalNoOfPassengers,
          vpContent);
    }
    // Turns the numeric id into its full resource name in the package:id/entry form, so the
    // message names the view that was not found instead of an opaque integer.
    String missingId = rootView.getResources().getResourceName(id);
    // An unchecked exception, so callers need no try block. An incomplete layout shows up when the
    // binding is created, not later at the first use of a null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
