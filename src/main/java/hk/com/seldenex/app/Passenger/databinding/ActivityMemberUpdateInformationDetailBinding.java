/*
 * Gives typed access to the views of the activity_member_update_information_detail layout. Either
 * inflate overload builds the view tree from that layout and hands its root to bind. bind looks up
 * every required child by ID in a fixed order and, only when all are found, passes them to the
 * private constructor. The resulting object holds the root and each child in final fields that
 * never change afterwards. If any child is absent, bind throws a NullPointerException naming the
 * first missing ID instead of returning a partly filled binding.
 */
package hk.com.seldenex.app.Passenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import hk.com.seldenex.app.Passenger.R;

public final class ActivityMemberUpdateInformationDetailBinding implements ViewBinding {
  /**
   * The layout's root view: bind stores the very view it was given, cast to LinearLayout, so
   * getRoot returns that same object.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * The constructor assigns each public view field once, and bind calls the constructor only after
   * all its lookups returned non-null, so callers can use these fields without null checks.
   */
  @NonNull
  public final AutoCompleteTextView actvPhoneNoAreaCode;

  @NonNull
  public final Button btnSave;

  @NonNull
  public final Button btnUnlink;

  @NonNull
  public final Button btnUploadPhoto;

  @NonNull
  public final Button btnVerificationCode;

  @NonNull
  public final MaterialCardView cvCurrentInfo;

  @NonNull
  public final TextInputEditText etDisplayName;

  @NonNull
  public final TextInputEditText etEmail;

  @NonNull
  public final TextInputEditText etOctCardNo;

  @NonNull
  public final TextInputEditText etPhoneNo;

  @NonNull
  public final TextInputEditText etVerificationCode;

  @NonNull
  public final ImageView ivOctCardPhoto;

  @NonNull
  public final LinearLayout llEmailAndPhoneNo;

  @NonNull
  public final LinearLayout llOctCard;

  @NonNull
  public final ProgressBar pbOctCardPhoto;

  @NonNull
  public final TextInputLayout tilDisplayName;

  @NonNull
  public final TextInputLayout tilEmail;

  @NonNull
  public final TextInputLayout tilPhoneNo;

  @NonNull
  public final TextInputLayout tilPhoneNoAreaCode;

  @NonNull
  public final TextInputLayout tilVerificationCode;

  @NonNull
  public final TextView tvCurrentInfo1;

  @NonNull
  public final TextView tvCurrentInfo2;

  @NonNull
  public final TextView tvOctCardPhotoHints;

  /**
   * Being private makes bind the only way to build an instance, which keeps the fields' non-null
   * guarantee; the arguments are stored as given, with no checks of their own.
   */
  private ActivityMemberUpdateInformationDetailBinding(@NonNull LinearLayout rootView,
      @NonNull AutoCompleteTextView actvPhoneNoAreaCode, @NonNull Button btnSave,
      @NonNull Button btnUnlink, @NonNull Button btnUploadPhoto, @NonNull Button btnVerificationCode,
      @NonNull MaterialCardView cvCurrentInfo, @NonNull TextInputEditText etDisplayName,
      @NonNull TextInputEditText etEmail, @NonNull TextInputEditText etOctCardNo,
      @NonNull TextInputEditText etPhoneNo, @NonNull TextInputEditText etVerificationCode,
      @NonNull ImageView ivOctCardPhoto, @NonNull LinearLayout llEmailAndPhoneNo,
      @NonNull LinearLayout llOctCard, @NonNull ProgressBar pbOctCardPhoto,
      @NonNull TextInputLayout tilDisplayName, @NonNull TextInputLayout tilEmail,
      @NonNull TextInputLayout tilPhoneNo, @NonNull TextInputLayout tilPhoneNoAreaCode,
      @NonNull TextInputLayout tilVerificationCode, @NonNull TextView tvCurrentInfo1,
      @NonNull TextView tvCurrentInfo2, @NonNull TextView tvOctCardPhotoHints) {
    this.rootView = rootView;
    this.actvPhoneNoAreaCode = actvPhoneNoAreaCode;
    this.btnSave = btnSave;
    this.btnUnlink = btnUnlink;
    this.btnUploadPhoto = btnUploadPhoto;
    this.btnVerificationCode = btnVerificationCode;
    this.cvCurrentInfo = cvCurrentInfo;
    this.etDisplayName = etDisplayName;
    this.etEmail = etEmail;
    this.etOctCardNo = etOctCardNo;
    this.etPhoneNo = etPhoneNo;
    this.etVerificationCode = etVerificationCode;
    this.ivOctCardPhoto = ivOctCardPhoto;
    this.llEmailAndPhoneNo = llEmailAndPhoneNo;
    this.llOctCard = llOctCard;
    this.pbOctCardPhoto = pbOctCardPhoto;
    this.tilDisplayName = tilDisplayName;
    this.tilEmail = tilEmail;
    this.tilPhoneNo = tilPhoneNo;
    this.tilPhoneNoAreaCode = tilPhoneNoAreaCode;
    this.tilVerificationCode = tilVerificationCode;
    this.tvCurrentInfo1 = tvCurrentInfo1;
    this.tvCurrentInfo2 = tvCurrentInfo2;
    this.tvOctCardPhotoHints = tvOctCardPhotoHints;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the root that bind received, not its parent, even when inflate attached it to one.
    return rootView;
  }

  @NonNull
  public static ActivityMemberUpdateInformationDetailBinding inflate(
      @NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no ViewGroup to make layout params from, so the root's
    // XML layout attributes are dropped, and the result is not attached anywhere.
    return inflate(inflater, null, false);
  }

  /**
   * When a parent is given, it is used to make the root's layout params; a null parent is valid
   * only when attachToParent is false.
   */
  @NonNull
  public static ActivityMemberUpdateInformationDetailBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false keeps the returned view the layout's own root; with true
    // the inflater would return the parent instead, and bind would then search and cast the wrong
    // view.
    View root = inflater.inflate(R.layout.activity_member_update_information_detail, parent, false);
    if (attachToParent) {
      // Attaching happens here, after inflation, so a null parent with attachToParent true throws
      // a NullPointerException at this call.
      parent.addView(root);
    }
    // Any required child missing from the layout makes bind throw here, after the root may already
    // have been added to the parent.
    return bind(root);
  }

  /**
   * Works on any already inflated view tree, as long as its root is a LinearLayout and every
   * required ID exists below that root.
   */
  @NonNull
  public static ActivityMemberUpdateInformationDetailBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first view that is not found.
    int id;
    // The labeled block gives every failed lookup one exit point: each check breaks out with id
    // still set to that lookup's ID, and only a full pass reaches the return inside the block.
    missingId: {
      // Lookups run in this fixed order, which decides what the error names; if both btn_save and
      // et_email were absent, id would hold btn_save's ID when the break fires, since that check
      // comes first.
      id = R.id.actv_phoneNoAreaCode;
      AutoCompleteTextView actvPhoneNoAreaCode = ViewBindings.findChildViewById(rootView, id);
      if (actvPhoneNoAreaCode == null) {
        break missingId;
      }

      id = R.id.btn_save;
      Button btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      id = R.id.btn_unlink;
      Button btnUnlink = ViewBindings.findChildViewById(rootView, id);
      if (btnUnlink == null) {
        break missingId;
      }

      id = R.id.btn_uploadPhoto;
      Button btnUploadPhoto = ViewBindings.findChildViewById(rootView, id);
      if (btnUploadPhoto == null) {
        break missingId;
      }

      id = R.id.btn_verificationCode;
      Button btnVerificationCode = ViewBindings.findChildViewById(rootView, id);
      if (btnVerificationCode == null) {
        break missingId;
      }

      id = R.id.cv_currentInfo;
      MaterialCardView cvCurrentInfo = ViewBindings.findChildViewById(rootView, id);
      if (cvCurrentInfo == null) {
        break missingId;
      }

      id = R.id.et_displayName;
      TextInputEditText etDisplayName = ViewBindings.findChildViewById(rootView, id);
      if (etDisplayName == null) {
        break missingId;
      }

      id = R.id.et_email;
      TextInputEditText etEmail = ViewBindings.findChildViewById(rootView, id);
      if (etEmail == null) {
        break missingId;
      }

      id = R.id.et_octCardNo;
      TextInputEditText etOctCardNo = ViewBindings.findChildViewById(rootView, id);
      if (etOctCardNo == null) {
        break missingId;
      }

      id = R.id.et_phoneNo;
      TextInputEditText etPhoneNo = ViewBindings.findChildViewById(rootView, id);
      if (etPhoneNo == null) {
        break missingId;
      }

      id = R.id.et_verificationCode;
      TextInputEditText etVerificationCode = ViewBindings.findChildViewById(rootView, id);
      if (etVerificationCode == null) {
        break missingId;
      }

      id = R.id.iv_octCardPhoto;
      ImageView ivOctCardPhoto = ViewBindings.findChildViewById(rootView, id);
      if (ivOctCardPhoto == null) {
        break missingId;
      }

      id = R.id.ll_emailAndPhoneNo;
      LinearLayout llEmailAndPhoneNo = ViewBindings.findChildViewById(rootView, id);
      if (llEmailAndPhoneNo == null) {
        break missingId;
      }

      id = R.id.ll_octCard;
      LinearLayout llOctCard = ViewBindings.findChildViewById(rootView, id);
      if (llOctCard == null) {
        break missingId;
      }

      id = R.id.pb_octCardPhoto;
      ProgressBar pbOctCardPhoto = ViewBindings.findChildViewById(rootView, id);
      if (pbOctCardPhoto == null) {
        break missingId;
      }

      id = R.id.til_displayName;
      TextInputLayout tilDisplayName = ViewBindings.findChildViewById(rootView, id);
      if (tilDisplayName == null) {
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

      id = R.id.til_verificationCode;
      TextInputLayout tilVerificationCode = ViewBindings.findChildViewById(rootView, id);
      if (tilVerificationCode == null) {
        break missingId;
      }

      id = R.id.tv_currentInfo1;
      TextView tvCurrentInfo1 = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrentInfo1 == null) {
        break missingId;
      }

      id = R.id.tv_currentInfo2;
      TextView tvCurrentInfo2 = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrentInfo2 == null) {
        break missingId;
      }

      id = R.id.tv_octCardPhotoHints;
      TextView tvOctCardPhotoHints = ViewBindings.findChildViewById(rootView, id);
      if (tvOctCardPhotoHints == null) {
        break missingId;
      }

      // The cast needs the root to be a LinearLayout; any other root type fails here with a
      // ClassCastException even though all the children were found.
      return new ActivityMemberUpdateInformationDetailBinding((LinearLayout) rootView,
          actvPhoneNoAreaCode, btnSave, btnUnlink, btnUploadPhoto, btnVerificationCode,
          cvCurrentInfo, etDisplayName, etEmail, etOctCardNo, etPhoneNo, etVerificationCode,
          ivOctCardPhoto, llEmailAndPhoneNo, llOctCard, pbOctCardPhoto, tilDisplayName, tilEmail,
          tilPhoneNo, tilPhoneNoAreaCode, tilVerificationCode, tvCurrentInfo1, tvCurrentInfo2,
          tvOctCardPhotoHints);
    }
    // Reached only through a break; getResourceName turns the numeric ID into its
    // package:type/entry name so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    // Callers see a NullPointerException whose message ends with that resource name, never a null
    // binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
