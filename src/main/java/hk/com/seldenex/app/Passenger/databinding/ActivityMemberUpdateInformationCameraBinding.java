/*
 * View binding for the activity_member_update_information_camera layout, a ConstraintLayout root
 * holding a toolbar and a status text view. inflate loads the layout and passes the root to bind.
 * bind finds the toolbar view, wraps it in its own ToolbarBinding, then finds tv_status. It
 * returns the combined binding, or throws, naming the first id it could not find.
 */
package hk.com.seldenex.app.Passenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import hk.com.seldenex.app.Passenger.R;

public final class ActivityMemberUpdateInformationCameraBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ToolbarBinding toolbar;

  @NonNull
  public final TextView tvStatus;

  private ActivityMemberUpdateInformationCameraBinding(@NonNull ConstraintLayout rootView,
      @NonNull ToolbarBinding toolbar, @NonNull TextView tvStatus) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.tvStatus = tvStatus;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMemberUpdateInformationCameraBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMemberUpdateInformationCameraBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached and, when asked, attached by hand. parent must then be non-null.
    View root = inflater.inflate(R.layout.activity_member_update_information_camera, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMemberUpdateInformationCameraBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.toolbar;
      // The toolbar is looked up as a plain View, because its children are reached through a
      // separate binding rather than through fields here.
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // ToolbarBinding.bind runs before tv_status is looked up, so whatever it does with the
      // toolbar view happens first.
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      id = R.id.tv_status;
      TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast throws.
      return new ActivityMemberUpdateInformationCameraBinding((ConstraintLayout) rootView,
          binding_toolbar, tvStatus);
    }
    // Reached only after a break, with id still naming the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
