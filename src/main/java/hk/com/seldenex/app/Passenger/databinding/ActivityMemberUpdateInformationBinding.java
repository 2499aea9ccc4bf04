/*
 * View binding for the activity_member_update_information layout. Its LinearLayout root holds four
 * update buttons, three status icons and eight text fields. inflate loads the layout and passes
 * the root to bind. bind looks up all fifteen children in a fixed order: buttons first, then image
 * views, then text views. It returns a binding only when every one is found, and otherwise throws,
 * naming the first id that failed.
 */
package hk.com.seldenex.app.Passenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import hk.com.seldenex.app.Passenger.R;

public final class ActivityMemberUpdateInformationBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnUpdateDisplayName;

  @NonNull
  public final ImageButton btnUpdateEmail;

  @NonNull
  public final ImageButton btnUpdateOctCardNo;

  @NonNull
  public final ImageButton btnUpdatePhoneNo;

  @NonNull
  public final ImageView ivEmailStatus;

  @NonNull
  public final ImageView ivOctCardNoStatus;

  @NonNull
  public final ImageView ivPhoneNoStatus;

  @NonNull
  public final TextView tvDisplayName;

  @NonNull
  public final TextView tvEmail;

  @NonNull
  public final TextView tvEmailStatus;

  @NonNull
  public final TextView tvMemberId;

  @NonNull
  public final TextView tvOctCardNo;

  @NonNull
  public final TextView tvOctCardNoStatus;

  @NonNull
  public final TextView tvPhoneNo;

  @NonNull
  public final TextView tvPhoneNoStatus;

  /**
   * Private constructor taking all fifteen views plus the root, in the same order bind finds them.
   * Adding a view to the layout means adding a parameter here, a field and a lookup in bind.
   */
  private ActivityMemberUpdateInformationBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton btnUpdateDisplayName, @NonNull ImageButton btnUpdateEmail,
      @NonNull ImageButton btnUpdateOctCardNo, @NonNull ImageButton btnUpdatePhoneNo,
      @NonNull ImageView ivEmailStatus, @NonNull ImageView ivOctCardNoStatus,
      @NonNull ImageView ivPhoneNoStatus, @NonNull TextView tvDisplayName,
      @NonNull TextView tvEmail, @NonNull TextView tvEmailStatus, @NonNull TextView tvMemberId,
      @NonNull TextView tvOctCardNo, @NonNull TextView tvOctCardNoStatus,
      @NonNull TextView tvPhoneNo, @NonNull TextView tvPhoneNoStatus) {
    this.rootView = rootView;
    this.btnUpdateDisplayName = btnUpdateDisplayName;
    this.btnUpdateEmail = btnUpdateEmail;
    this.btnUpdateOctCardNo = btnUpdateOctCardNo;
    this.btnUpdatePhoneNo = btnUpdatePhoneNo;
    this.ivEmailStatus = ivEmailStatus;
    this.ivOctCardNoStatus = ivOctCardNoStatus;
    this.ivPhoneNoStatus = ivPhoneNoStatus;
    this.tvDisplayName = tvDisplayName;
    this.tvEmail = tvEmail;
    this.tvEmailStatus = tvEmailStatus;
    this.tvMemberId = tvMemberId;
    this.tvOctCardNo = tvOctCardNo;
    this.tvOctCardNoStatus = tvOctCardNoStatus;
    this.tvPhoneNo = tvPhoneNo;
    this.tvPhoneNoStatus = tvPhoneNoStatus;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMemberUpdateInformationBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form: no parent and no attaching, leaving the caller to place the returned root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMemberUpdateInformationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the root itself is returned and then bound; the parent only supplies
    // layout params.
    View root = inflater.inflate(R.layout.activity_member_update_information, parent, false);
    // Attaching by hand after inflation. parent must be non-null whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMemberUpdateInformationBinding bind(@NonNull View rootView) {
    // Tracks the id being searched for, so the error path below can name it after a break.
    int id;
    // The labelled block turns the fifteen null checks into a single exit. The first absent view
    // ends the search, and later views are not looked up.
    missingId: {
      id = R.id.btn_updateDisplayName;
      ImageButton btnUpdateDisplayName = ViewBindings.findChildViewById(rootView, id);
      if (btnUpdateDisplayName == null) {
        break missingId;
      }

      id = R.id.btn_updateEmail;
      ImageButton btnUpdateEmail = ViewBindings.findChildViewById(rootView, id);
      if (btnUpdateEmail == null) {
        break missingId;
      }

      id = R.id.btn_updateOctCardNo;
      ImageButton btnUpdateOctCardNo = ViewBindings.findChildViewById(rootView, id);
      if (btnUpdateOctCardNo == null) {
        break missingId;
      }

      id = R.id.btn_updatePhoneNo;
      ImageButton btnUpdatePhoneNo = ViewBindings.findChildViewById(rootView, id);
      if (btnUpdatePhoneNo == null) {
        break missingId;
      }

      // The status icons are checked after all four buttons. For example, if both btn_updateEmail
      // and iv_emailStatus are missing, only btn_updateEmail is reported.
      id = R.id.iv_emailStatus;
      ImageView ivEmailStatus = ViewBindings.findChildViewById(rootView, id);
      if (ivEmailStatus == null) {
        break missingId;
      }

      id = R.id.iv_octCardNoStatus;
      ImageView ivOctCardNoStatus = ViewBindings.findChildViewById(rootView, id);
      if (ivOctCardNoStatus == null) {
        break missingId;
      }

      id = R.id.iv_phoneNoStatus;
      ImageView ivPhoneNoStatus = ViewBindings.findChildViewById(rootView, id);
      if (ivPhoneNoStatus == null) {
        break missingId;
      }

      // The text views are checked last, in this order, from tv_displayName to tv_phoneNoStatus.
      id = R.id.tv_displayName;
      TextView tvDisplayName = ViewBindings.findChildViewById(rootView, id);
      if (tvDisplayName == null) {
        break missingId;
      }

      id = R.id.tv_email;
      TextView tvEmail = ViewBindings.findChildViewById(rootView, id);
      if (tvEmail == null) {
        break missingId;
      }

      id = R.id.tv_emailStatus;
      TextView tvEmailStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvEmailStatus == null) {
        break missingId;
      }

      id = R.id.tv_memberId;
      TextView tvMemberId = ViewBindings.findChildViewById(rootView, id);
      if (tvMemberId == null) {
        break missingId;
      }

      id = R.id.tv_octCardNo;
      TextView tvOctCardNo = ViewBindings.findChildViewById(rootView, id);
      if (tvOctCardNo == null) {
        break missingId;
      }

      id = R.id.tv_octCardNoStatus;
      TextView tvOctCardNoStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvOctCardNoStatus == null) {
        break missingId;
      }

      id = R.id.tv_phoneNo;
      TextView tvPhoneNo = ViewBindings.findChildViewById(rootView, id);
      if (tvPhoneNo == null) {
        break missingId;
      }

      id = R.id.tv_phoneNoStatus;
      TextView tvPhoneNoStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvPhoneNoStatus == null) {
        break missingId;
      }

      // The root is cast to LinearLayout, which throws ClassCastException if the layout's root is
      // some other type.
      return new ActivityMemberUpdateInformationBinding((LinearLayout) rootView,
          btnUpdateDisplayName, btnUpdateEmail, btnUpdateOctCardNo, btnUpdatePhoneNo, ivEmailStatus,
          ivOctCardNoStatus, ivPhoneNoStatus, tvDisplayName, tvEmail, tvEmailStatus, tvMemberId,
          tvOctCardNo, tvOctCardNoStatus, tvPhoneNo, tvPhoneNoStatus);
    }
    // Reached only through a break, so id is the missing view's id. The resource name turns it
    // into a readable package:type/entry string.
    String missingId = rootView.getResources().getResourceName(id);
    // Always throws here; no binding with a null field is ever returned.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
