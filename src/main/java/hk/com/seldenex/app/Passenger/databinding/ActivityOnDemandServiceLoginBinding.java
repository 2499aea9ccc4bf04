/*
 * Gathers typed references to the views of one inflated layout: a LinearLayout root holding two
 * drop-down text fields, two buttons, eight TextInputEditText fields, ten TextInputLayout
 * containers and three inner LinearLayouts. Callers either inflate the layout through one of the
 * inflate overloads or pass an already inflated root to bind, and both paths end in bind. bind
 * looks up the 25 child views by resource id in a fixed order and hands them to the private
 * constructor. The first id that matches no view stops the lookup with a NullPointerException
 * naming that id, so a returned binding holds every view. Its references are final, so each
 * binding keeps the same view objects for its whole life.
 */
package hk.com.seldenex.app.Passenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import hk.com.seldenex.app.Passenger.R;

/**
 * Instances come only from bind, because the constructor is private.
 */
public final class ActivityOnDemandServiceLoginBinding implements ViewBinding {
  /**
   * Holds the same object as activityOnDemandServiceLogin; it stays private and is reached through
   * getRoot, which ViewBinding requires.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Holds the root view itself under a second name, not a child: bind casts rootView and stores
   * that one object here and in rootView.
   */
  @NonNull
  public final LinearLayout activityOnDemandServiceLogin;

  @NonNull
  public final AutoCompleteTextView actvContactType;

  @NonNull
  public final AutoCompleteTextView actvPhoneNoAreaCode;

  @NonNull
  public final Button btnLogin;

  @NonNull
  public final Button btnVerificationCode;

  @NonNull
  public final TextInputEditText etEmail;

  @NonNull
  public final TextInputEditText etPhoneNo;

  /**
   * First of six edit fields that differ only in their id; bind looks them up in order 1 to 6, so
   * if several of these six are absent the error names the lowest-numbered one.
   */
  @NonNull
  public final TextInputEditText etVerificationCode1;

  @NonNull
  public final TextInputEditText etVerificationCode2;

  @NonNull
  public final TextInputEditText etVerificationCode3;

  @NonNull
  public final TextInputEditText etVerificationCode4;

  @NonNull
  public final TextInputEditText etVerificationCode5;

  @NonNull
  public final TextInputEditText etVerificationCode6;

  @NonNull
  public final LinearLayout llNext;

  @NonNull
  public final LinearLayout llPhoneNo;

  @NonNull
  public final LinearLayout llVerificationCodeContainer;

  @NonNull
  public final TextInputLayout tilContactType;

  @NonNull
  public final TextInputLayout tilEmail;

  @NonNull
  public final TextInputLayout tilPhoneNo;

  @NonNull
  public final TextInputLayout tilPhoneNoAreaCode;

  /**
   * The six TextInputLayout fields are the last lookups in bind, so a missing one is reported only
   * after every edit field, button and inner layout has been found.
   */
  @NonNull
  public final TextInputLayout tilVerificationCode1;

  @NonNull
  public final TextInputLayout tilVerificationCode2;

  @NonNull
  public final TextInputLayout tilVerificationCode3;

  @NonNull
  public final TextInputLayout tilVerificationCode4;

  @NonNull
  public final TextInputLayout tilVerificationCode5;

  @NonNull
  public final TextInputLayout tilVerificationCode6;

  /**
   * Only stores references and checks nothing, since bind has already found every view. Many
   * parameters share a type, so swapping two arguments in bind's call would still compile and
   * silently bind the wrong view.
   */
  private ActivityOnDemandServiceLoginBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout activityOnDemandServiceLogin,
      @NonNull AutoCompleteTextView actvContactType, @NonNull AutoCompleteTextView actvPhoneNoAreaCode,
      @NonNull Button btnLogin, @NonNull Button btnVerificationCode, @NonNull TextInputEditText etEmail,
      @NonNull TextInputEditText etPhoneNo, @NonNull TextInputEditText etVerificationCode1,
      @NonNull TextInputEditText etVerificationCode2, @NonNull TextInputEditText etVerificationCode3,
      @NonNull TextInputEditText etVerificationCode4, @NonNull TextInputEditText etVerificationCode5,
      @NonNull TextInputEditText etVerificationCode6, @NonNull LinearLayout llNext,
      @NonNull LinearLayout llPhoneNo, @NonNull LinearLayout llVerificationCodeContainer,
      @NonNull TextInputLayout tilContactType, @NonNull TextInputLayout tilEmail,
      @NonNull TextInputLayout tilPhoneNo, @NonNull TextInputLayout tilPhoneNoAreaCode,
      @NonNull TextInputLayout tilVerificationCode1, @NonNull TextInputLayout tilVerificationCode2,
      @NonNull TextInputLayout tilVerificationCode3, @NonNull TextInputLayout tilVerificationCode4,
      @NonNull TextInputLayout tilVerificationCode5, @NonNull TextInputLayout tilVerificationCode6) {
    this.rootView = rootView;
    this.activityOnDemandServiceLogin = activityOnDemandServiceLogin;
    this.actvContactType = actvContactType;
    this.actvPhoneNoAreaCode = actvPhoneNoAreaCode;
    this.btnLogin = btnLogin;
    this.btnVerificationCode = btnVerificationCode;
    this.etEmail = etEmail;
    this.etPhoneNo = etPhoneNo;
    this.etVerificationCode1 = etVerificationCode1;
    this.etVerificationCode2 = etVerificationCode2;
    this.etVerificationCode3 = etVerificationCode3;
    this.etVerificationCode4 = etVerificationCode4;
    this.etVerificationCode5 = etVerificationCode5;
    this.etVerificationCode6 = etVerificationCode6;
    this.llNext = llNext;
    this.llPhoneNo = llPhoneNo;
    this.llVerificationCodeContainer = llVerificationCodeContainer;
    this.tilContactType = tilContactType;
    this.tilEmail = tilEmail;
    this.tilPhoneNo = tilPhoneNo;
    this.tilPhoneNoAreaCode = tilPhoneNoAreaCode;
    this.tilVerificationCode1 = tilVerificationCode1;
    this.tilVerificationCode2 = tilVerificationCode2;
    this.tilVerificationCode3 = tilVerificationCode3;
    this.tilVerificationCode4 = tilVerificationCode4;
    this.tilVerificationCode5 = tilVerificationCode5;
    this.tilVerificationCode6 = tilVerificationCode6;
  }

  /**
   * Returns the outermost LinearLayout, the same object as activityOnDemandServiceLogin; this is
   * the view to place in a window or parent.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no container layout params and is attached nowhere;
   * the caller must add getRoot() to a hierarchy.
   */
  @NonNull
  public static ActivityOnDemandServiceLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Precondition: when attachToParent is true, parent must be non-null, because addView is called
   * on it.
   */
  @NonNull
  public static ActivityOnDemandServiceLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the inflater can create matching layout params, while false keeps it
    // from attaching; with true, LayoutInflater would return the parent instead of the layout's
    // own root, which bind needs.
    View root = inflater.inflate(R.layout.activity_on_demand_service_login, parent, false);
    if (attachToParent) {
      // The root joins the parent before bind runs, so if a required view is missing, the
      // exception is thrown after the root is already attached.
      parent.addView(root);
    }
    // Both inflate paths share bind's lookup and its error path.
    return bind(root);
  }

  /**
   * Accepts any view, but it must be a LinearLayout holding every required id below it; otherwise
   * the method throws a ClassCastException or the NullPointerException at the end.
   */
  @NonNull
  public static ActivityOnDemandServiceLoginBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id set for the error below.
    int id;
    missingId: {
      // The cast comes before any lookup, so a root that is not a LinearLayout fails with a
      // ClassCastException even when child views are also missing.
      LinearLayout activityOnDemandServiceLogin = (LinearLayout) rootView;

      // Each step writes id before searching, so when a break fires, id holds the resource that
      // was not found. For example, if both btn_login and et_email are absent, btn_login is
      // searched first and is the one reported.
      id = R.id.actv_contactType;
      // ViewBindings.findChildViewById searches the root's descendants, not the root itself, and
      // returns null when nothing matches; the result is cast to the variable's type, so a view of
      // another class under this id throws a ClassCastException instead.
      AutoCompleteTextView actvContactType = ViewBindings.findChildViewById(rootView, id);
      if (actvContactType == null) {
        break missingId;
      }

      id = R.id.actv_phoneNoAreaCode;
      AutoCompleteTextView actvPhoneNoAreaCode = ViewBindings.findChildViewById(rootView, id);
      if (actvPhoneNoAreaCode == null) {
        break missingId;
      }

      id = R.id.btn_login;
      Button btnLogin = ViewBindings.findChildViewById(rootView, id);
      if (btnLogin == null) {
        break missingId;
      }

      id = R.id.btn_verificationCode;
      Button btnVerificationCode = ViewBindings.findChildViewById(rootView, id);
      if (btnVerificationCode == null) {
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

      id = R.id.et_verificationCode1;
      TextInputEditText etVerificationCode1 = ViewBindings.findChildViewById(rootView, id);
      if (etVerificationCode1 == null) {
        break missingId;
      }

      id = R.id.et_verificationCode2;
      TextInputEditText etVerificationCode2 = ViewBindings.findChildViewById(rootView, id);
      if (etVerificationCode2 == null) {
        break missingId;
      }

      id = R.id.et_verificationCode3;
      TextInputEditText etVerificationCode3 = ViewBindings.findChildViewById(rootView, id);
      if (etVerificationCode3 == null) {
        break missingId;
      }

      id = R.id.et_verificationCode4;
      TextInputEditText etVerificationCode4 = ViewBindings.findChildViewById(rootView, id);
      if (etVerificationCode4 == null) {
        break missingId;
      }

      id = R.id.et_verificationCode5;
      TextInputEditText etVerificationCode5 = ViewBindings.findChildViewById(rootView, id);
      if (etVerificationCode5 == null) {
        break missingId;
      }

      id = R.id.et_verificationCode6;
      TextInputEditText etVerificationCode6 = ViewBindings.findChildViewById(rootView, id);
      if (etVerificationCode6 == null) {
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

      id = R.id.til_contactType;
      TextInputLayout tilContactType = ViewBindings.findChildViewById(rootView, id);
      if (tilContactType == null) {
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

      id = R.id.til_verificationCode1;
      TextInputLayout tilVerificationCode1 = ViewBindings.findChildViewById(rootView, id);
      if (tilVerificationCode1 == null) {
        break missingId;
      }

      id = R.id.til_verificationCode2;
      TextInputLayout tilVerificationCode2 = ViewBindings.findChildViewById(rootView, id);
      if (tilVerificationCode2 == null) {
        break missingId;
      }

      id = R.id.til_verificationCode3;
      TextInputLayout tilVerificationCode3 = ViewBindings.findChildViewById(rootView, id);
      if (tilVerificationCode3 == null) {
        break missingId;
      }

      id = R.id.til_verificationCode4;
      TextInputLayout tilVerificationCode4 = ViewBindings.findChildViewById(rootView, id);
      if (tilVerificationCode4 == null) {
        break missingId;
      }

      id = R.id.til_verificationCode5;
      TextInputLayout tilVerificationCode5 = ViewBindings.findChildViewById(rootView, id);
      if (tilVerificationCode5 == null) {
        break missingId;
      }

      id = R.id.til_verificationCode6;
      TextInputLayout tilVerificationCode6 = ViewBindings.findChildViewById(rootView, id);
      if (tilVerificationCode6 == null) {
        break missingId;
      }

      // Reached only after all 25 lookups succeed; rootView is cast again here, and it is the same
      // object as activityOnDemandServiceLogin.
      return new ActivityOnDemandServiceLoginBinding((LinearLayout) rootView,
          activityOnDemandServiceLogin, actvContactType, actvPhoneNoAreaCode, btnLogin,
          btnVerificationCode, etEmail, etPhoneNo, etVerificationCode1, etVerificationCode2,
          etVerificationCode3, etVerificationCode4, etVerificationCode5, etVerificationCode6,
          llNext, llPhoneNo, llVerificationCodeContainer, tilContactType, tilEmail, tilPhoneNo,
          tilPhoneNoAreaCode, tilVerificationCode1, tilVerificationCode2, tilVerificationCode3,
          tilVerificationCode4, tilVerificationCode5, tilVerificationCode6);
    }
    // Turns the numeric id into its "package:type/entry" name. For example, a missing login button
    // gives "Missing required view with ID: hk.com.seldenex.app.Passenger:id/btn_login".
    String missingId = rootView.getResources().getResourceName(id);
    // An unchecked exception, so callers need not declare it; its message carries the full
    // resource name built on the line above.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
