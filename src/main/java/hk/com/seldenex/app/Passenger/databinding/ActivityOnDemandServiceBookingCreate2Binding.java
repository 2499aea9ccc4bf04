/*
 * Builds a typed holder for the views of one booking-form layout, either by inflating the layout
 * resource or by wrapping a view tree that already exists. Both inflate overloads end in bind,
 * which looks up 36 child views by id in a fixed order and stops at the first one that is absent.
 * Only when every lookup succeeds does bind call the private constructor, so a returned instance
 * always holds a non-null reference for each field. On a miss, the id left over from the failed
 * lookup is turned into a resource name for the exception message.
 */
package hk.com.seldenex.app.Passenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import hk.com.seldenex.app.Passenger.R;

/**
 * Instances come only from bind, reached directly or through inflate; all fields are final and are
 * set once in the constructor, so a binding keeps pointing at the same views for its whole life.
 */
public final class ActivityOnDemandServiceBookingCreate2Binding implements ViewBinding {
  /**
   * Holds the view given to bind, after the cast in bind; getRoot hands back this same object
   * rather than searching the tree again.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final AutoCompleteTextView actvContactType;

  @NonNull
  public final AutoCompleteTextView actvPhoneNoAreaCode;

  @NonNull
  public final Button btnNextStep;

  @NonNull
  public final Button btnVerificationCode;

  @NonNull
  public final CheckBox cbAgreeToTermsAndConditions;

  /**
   * Each of the six numbered code fields has a matching tilBookingVerificationCode field with the
   * same digit; bind looks up all six edit texts before any of the six layouts.
   */
  @NonNull
  public final TextInputEditText etBookingVerificationCode1;

  @NonNull
  public final TextInputEditText etBookingVerificationCode2;

  @NonNull
  public final TextInputEditText etBookingVerificationCode3;

  @NonNull
  public final TextInputEditText etBookingVerificationCode4;

  @NonNull
  public final TextInputEditText etBookingVerificationCode5;

  @NonNull
  public final TextInputEditText etBookingVerificationCode6;

  @NonNull
  public final TextInputEditText etEmail;

  @NonNull
  public final TextInputEditText etPhoneNo;

  @NonNull
  public final LinearLayout llContactInformation;

  @NonNull
  public final LinearLayout llFareTypesContainer;

  @NonNull
  public final LinearLayout llNext;

  @NonNull
  public final LinearLayout llPhoneNo;

  @NonNull
  public final LinearLayout llVerificationCodeContainer;

  @NonNull
  public final LinearProgressIndicator lpiLoading;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final TextInputLayout tilBookingVerificationCode1;

  @NonNull
  public final TextInputLayout tilBookingVerificationCode2;

  @NonNull
  public final TextInputLayout tilBookingVerificationCode3;

  @NonNull
  public final TextInputLayout tilBookingVerificationCode4;

  @NonNull
  public final TextInputLayout tilBookingVerificationCode5;

  @NonNull
  public final TextInputLayout tilBookingVerificationCode6;

  @NonNull
  public final TextInputLayout tilEmail;

  @NonNull
  public final TextInputLayout tilPhoneNo;

  @NonNull
  public final TextInputLayout tilPhoneNoAreaCode;

  @NonNull
  public final TextView tvAgreeToTermsAndConditions;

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
  public final TextView tvTotalAmount;

  /**
   * Parameters are positional and several share a type, for example the six TextInputEditText code
   * fields. The argument order in bind must match this list exactly; the compiler would not catch
   * two same-typed arguments being swapped.
   */
  private ActivityOnDemandServiceBookingCreate2Binding(@NonNull CoordinatorLayout rootView,
      @NonNull AutoCompleteTextView actvContactType, @NonNull AutoCompleteTextView actvPhoneNoAreaCode,
      @NonNull Button btnNextStep, @NonNull Button btnVerificationCode,
      @NonNull CheckBox cbAgreeToTermsAndConditions,
      @NonNull TextInputEditText etBookingVerificationCode1,
      @NonNull TextInputEditText etBookingVerificationCode2,
      @NonNull TextInputEditText etBookingVerificationCode3,
      @NonNull TextInputEditText etBookingVerificationCode4,
      @NonNull TextInputEditText etBookingVerificationCode5,
      @NonNull TextInputEditText etBookingVerificationCode6, @NonNull TextInputEditText etEmail,
      @NonNull TextInputEditText etPhoneNo, @NonNull LinearLayout llContactInformation,
      @NonNull LinearLayout llFareTypesContainer, @NonNull LinearLayout llNext,
      @NonNull LinearLayout llPhoneNo, @NonNull LinearLayout llVerificationCodeContainer,
      @NonNull LinearProgressIndicator lpiLoading, @NonNull NestedScrollView scrollView,
      @NonNull TextInputLayout tilBookingVerificationCode1,
      @NonNull TextInputLayout tilBookingVerificationCode2,
      @NonNull TextInputLayout tilBookingVerificationCode3,
      @NonNull TextInputLayout tilBookingVerificationCode4,
      @NonNull TextInputLayout tilBookingVerificationCode5,
      @NonNull TextInputLayout tilBookingVerificationCode6, @NonNull TextInputLayout tilEmail,
      @NonNull TextInputLayout tilPhoneNo, @NonNull TextInputLayout tilPhoneNoAreaCode,
      @NonNull TextView tvAgreeToTermsAndConditions, @NonNull TextView tvDepartureTime,
      @NonNull TextView tvDropoffStop, @NonNull TextView tvPickupStop, @NonNull TextView tvRouteName,
      @NonNull TextView tvRouteNo, @NonNull TextView tvTotalAmount) {
    // Plain assignments with no checks of their own; the non-null guarantee comes from the lookups
    // done in bind before this constructor runs.
    this.rootView = rootView;
    this.actvContactType = actvContactType;
    this.actvPhoneNoAreaCode = actvPhoneNoAreaCode;
    this.btnNextStep = btnNextStep;
    this.btnVerificationCode = btnVerificationCode;
    this.cbAgreeToTermsAndConditions = cbAgreeToTermsAndConditions;
    this.etBookingVerificationCode1 = etBookingVerificationCode1;
    this.etBookingVerificationCode2 = etBookingVerificationCode2;
    this.etBookingVerificationCode3 = etBookingVerificationCode3;
    this.etBookingVerificationCode4 = etBookingVerificationCode4;
    this.etBookingVerificationCode5 = etBookingVerificationCode5;
    this.etBookingVerificationCode6 = etBookingVerificationCode6;
    this.etEmail = etEmail;
    this.etPhoneNo = etPhoneNo;
    this.llContactInformation = llContactInformation;
    this.llFareTypesContainer = llFareTypesContainer;
    this.llNext = llNext;
    this.llPhoneNo = llPhoneNo;
    this.llVerificationCodeContainer = llVerificationCodeContainer;
    this.lpiLoading = lpiLoading;
    this.scrollView = scrollView;
    this.tilBookingVerificationCode1 = tilBookingVerificationCode1;
    this.tilBookingVerificationCode2 = tilBookingVerificationCode2;
    this.tilBookingVerificationCode3 = tilBookingVerificationCode3;
    this.tilBookingVerificationCode4 = tilBookingVerificationCode4;
    this.tilBookingVerificationCode5 = tilBookingVerificationCode5;
    this.tilBookingVerificationCode6 = tilBookingVerificationCode6;
    this.tilEmail = tilEmail;
    this.tilPhoneNo = tilPhoneNo;
    this.tilPhoneNoAreaCode = tilPhoneNoAreaCode;
    this.tvAgreeToTermsAndConditions = tvAgreeToTermsAndConditions;
    this.tvDepartureTime = tvDepartureTime;
    this.tvDropoffStop = tvDropoffStop;
    this.tvPickupStop = tvPickupStop;
    this.tvRouteName = tvRouteName;
    this.tvRouteNo = tvRouteNo;
    this.tvTotalAmount = tvTotalAmount;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    // No lookup happens here; it returns the root stored at construction, so the caller can attach
    // or display the whole tree through this one view.
    return rootView;
  }

  @NonNull
  public static ActivityOnDemandServiceBookingCreate2Binding inflate(
      @NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so nothing is attached and inflate returns the bare layout
    // root for bind to wrap.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityOnDemandServiceBookingCreate2Binding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The last argument is fixed at false, so LayoutInflater returns the inflated layout root
    // rather than the parent. With true it would return the parent, and bind would search and cast
    // the wrong view.
    View root = inflater.inflate(R.layout.activity_on_demand_service_booking_create2, parent, false);
    // Attaching is done by hand after inflation. If attachToParent is true, parent must not be
    // null, otherwise addView throws a NullPointerException before bind is reached.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attach, so a missing view throws only after the root has already been
    // added to parent.
    return bind(root);
  }

  /**
   * Works on any view tree, inflated here or elsewhere. The tree's root must be a
   * CoordinatorLayout, and every one of the 36 ids must resolve to a descendant of the declared
   * type. The result is built only after all of them are found.
   */
  @NonNull
  public static ActivityOnDemandServiceBookingCreate2Binding bind(@NonNull View rootView) {
    // The first missing view breaks out of the block, leaving its id for the error message.
    int id;
    // Each step writes id before its lookup, so when a break leaves the block, id holds exactly
    // the id that failed and no later one.
    missingId: {
      id = R.id.actv_contactType;
      // findChildViewById is generic, so the result is cast to the declared type on assignment; a
      // view with this id but a different class would throw ClassCastException here instead of
      // breaking out.
      AutoCompleteTextView actvContactType = ViewBindings.findChildViewById(rootView, id);
      if (actvContactType == null) {
        break missingId;
      }

      // Example: if actv_contactType is found but this lookup returns null, the break leaves id
      // equal to R.id.actv_phoneNoAreaCode, and no lookup after this one runs.
      id = R.id.actv_phoneNoAreaCode;
      AutoCompleteTextView actvPhoneNoAreaCode = ViewBindings.findChildViewById(rootView, id);
      if (actvPhoneNoAreaCode == null) {
        break missingId;
      }

      id = R.id.btn_nextStep;
      Button btnNextStep = ViewBindings.findChildViewById(rootView, id);
      if (btnNextStep == null) {
        break missingId;
      }

      id = R.id.btn_verificationCode;
      Button btnVerificationCode = ViewBindings.findChildViewById(rootView, id);
      if (btnVerificationCode == null) {
        break missingId;
      }

      id = R.id.cb_agreeToTermsAndConditions;
      CheckBox cbAgreeToTermsAndConditions = ViewBindings.findChildViewById(rootView, id);
      if (cbAgreeToTermsAndConditions == null) {
        break missingId;
      }

      // The six numbered code fields are checked one by one in ascending order, so a layout
      // missing two of them reports only the lower-numbered one.
      id = R.id.et_booking_verificationCode1;
      TextInputEditText etBookingVerificationCode1 = ViewBindings.findChildViewById(rootView, id);
      if (etBookingVerificationCode1 == null) {
        break missingId;
      }

      id = R.id.et_booking_verificationCode2;
      TextInputEditText etBookingVerificationCode2 = ViewBindings.findChildViewById(rootView, id);
      if (etBookingVerificationCode2 == null) {
        break missingId;
      }

      id = R.id.et_booking_verificationCode3;
      TextInputEditText etBookingVerificationCode3 = ViewBindings.findChildViewById(rootView, id);
      if (etBookingVerificationCode3 == null) {
        break missingId;
      }

      id = R.id.et_booking_verificationCode4;
      TextInputEditText etBookingVerificationCode4 = ViewBindings.findChildViewById(rootView, id);
      if (etBookingVerificationCode4 == null) {
        break missingId;
      }

      id = R.id.et_booking_verificationCode5;
      TextInputEditText etBookingVerificationCode5 = ViewBindings.findChildViewById(rootView, id);
      if (etBookingVerificationCode5 == null) {
        break missingId;
      }

      id = R.id.et_booking_verificationCode6;
      TextInputEditText etBookingVerificationCode6 = ViewBindings.findChildViewById(rootView, id);
      if (etBookingVerificationCode6 == null) {
        break missingId;
      }

      id = R.id.et_email;
      TextInputEditText etEmail = ViewBindings.findChildViewById(rootView, id);
      if (etEmail == null) {
        break missingId;
      }

      id = R.id.et_phoneNo;
      TextInputEditText etPhoneNo = ViewBindings.findChildViewById(rootView, id);
      if (etPhoneNo == null) {
        break missingId;
      }

      id = R.id.ll_contactInformation;
      LinearLayout llContactInformation = ViewBindings.findChildViewById(rootView, id);
      if (llContactInformation == null) {
        break missingId;
      }

      id = R.id.ll_fareTypesContainer;
      LinearLayout llFareTypesContainer = ViewBindings.findChildViewById(rootView, id);
      if (llFareTypesContainer == null) {
        break missingId;
      }

      id = R.id.ll_next;
      LinearLayout llNext = ViewBindings.findChildViewById(rootView, id);
      if (llNext == null) {
        break missingId;
      }

      id = R.id.ll_phoneNo;
      LinearLayout llPhoneNo = ViewBindings.findChildViewById(rootView, id);
      if (llPhoneNo == null) {
        break missingId;
      }

      id = R.id.ll_verificationCodeContainer;
      LinearLayout llVerificationCodeContainer = ViewBindings.findChildViewById(rootView, id);
      if (llVerificationCodeContainer == null) {
        break missingId;
      }

      id = R.id.lpi_loading;
      LinearProgressIndicator lpiLoading = ViewBindings.findChildViewById(rootView, id);
      if (lpiLoading == null) {
        break missingId;
      }

      // Found by id like the others, not assumed to be the root; the root's own type is only
      // checked by the cast at the end.
      id = R.id.scrollView;
      NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.til_booking_verificationCode1;
      TextInputLayout tilBookingVerificationCode1 = ViewBindings.findChildViewById(rootView, id);
      if (tilBookingVerificationCode1 == null) {
        break missingId;
      }

      id = R.id.til_booking_verificationCode2;
      TextInputLayout tilBookingVerificationCode2 = ViewBindings.findChildViewById(rootView, id);
      if (tilBookingVerificationCode2 == null) {
        break missingId;
      }

      id = R.id.til_booking_verificationCode3;
      TextInputLayout tilBookingVerificationCode3 = ViewBindings.findChildViewById(rootView, id);
      if (tilBookingVerificationCode3 == null) {
        break missingId;
      }

      id = R.id.til_booking_verificationCode4;
      TextInputLayout tilBookingVerificationCode4 = ViewBindings.findChildViewById(rootView, id);
      if (tilBookingVerificationCode4 == null) {
        break missingId;
      }

      id = R.id.til_booking_verificationCode5;
      TextInputLayout tilBookingVerificationCode5 = ViewBindings.findChildViewById(rootView, id);
      if (tilBookingVerificationCode5 == null) {
        break missingId;
      }

      id = R.id.til_booking_verificationCode6;
      TextInputLayout tilBookingVerificationCode6 = ViewBindings.findChildViewById(rootView, id);
      if (tilBookingVerificationCode6 == null) {
        break missingId;
      }

      id = R.id.til_email;
      TextInputLayout tilEmail = ViewBindings.findChildViewById(rootView, id);
      if (tilEmail == null) {
        break missingId;
      }

      id = R.id.til_phoneNo;
      TextInputLayout tilPhoneNo = ViewBindings.findChildViewById(rootView, id);
      if (tilPhoneNo == null) {
        break missingId;
      }

      id = R.id.til_phoneNoAreaCode;
      TextInputLayout tilPhoneNoAreaCode = ViewBindings.findChildViewById(rootView, id);
      if (tilPhoneNoAreaCode == null) {
        break missingId;
      }

      id = R.id.tv_agreeToTermsAndConditions;
      TextView tvAgreeToTermsAndConditions = ViewBindings.findChildViewById(rootView, id);
      if (tvAgreeToTermsAndConditions == null) {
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

      // This is the last lookup. If it succeeds, control falls through to the return, which is the
      // only way to leave the block without a break.
      id = R.id.tv_totalAmount;
      TextView tvTotalAmount = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalAmount == null) {
        break missingId;
      }

      // The cast happens only after all 36 lookups pass. A root that is not a CoordinatorLayout
      // therefore fails here with ClassCastException, not with the missing-view exception. The
      // argument order mirrors the constructor's parameter list.
      return new ActivityOnDemandServiceBookingCreate2Binding((CoordinatorLayout) rootView,
          actvContactType, actvPhoneNoAreaCode, btnNextStep, btnVerificationCode,
          cbAgreeToTermsAndConditions, etBookingVerificationCode1, etBookingVerificationCode2,
          etBookingVerificationCode3, etBookingVerificationCode4, etBookingVerificationCode5,
          etBookingVerificationCode6, etEmail, etPhoneNo, llContactInformation,
          llFareTypesContainer, llNext, llPhoneNo, llVerificationCodeContainer, lpiLoading,
          scrollView, tilBookingVerificationCode1, tilBookingVerificationCode2,
          tilBookingVerificationCode3, tilBookingVerificationCode4, tilBookingVerificationCode5,
          tilBookingVerificationCode6, tilEmail, tilPhoneNo, tilPhoneNoAreaCode,
          tvAgreeToTermsAndConditions, tvDepartureTime, tvDropoffStop, tvPickupStop, tvRouteName,
          tvRouteNo, tvTotalAmount);
    }
    // Reached only through a break. getResourceName turns the numeric id left by the failed step
    // into its full resource name for a readable message; for an id the resources do not know, it
    // throws Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown rather than returning null, so callers never receive a partially filled binding; the
    // message names the first absent view only.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
