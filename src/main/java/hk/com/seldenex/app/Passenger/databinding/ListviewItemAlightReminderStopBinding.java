/*
 * Holds the views of one stop row: a LinearLayout root with an ImageView and a TextView for the
 * stop name. inflate creates the row and passes it to bind, and bind can also wrap an existing row
 * view. In both cases it returns a holder only if both children are present.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import hk.com.seldenex.app.Passenger.R;

public final class ListviewItemAlightReminderStopBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivAction;

  @NonNull
  public final TextView tvStopName;

  /**
   * Only bind constructs this, so both view fields are non-null.
   */
  private ListviewItemAlightReminderStopBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ivAction, @NonNull TextView tvStopName) {
    this.rootView = rootView;
    this.ivAction = ivAction;
    this.tvStopName = tvStopName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListviewItemAlightReminderStopBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Leaves the row unattached and without a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListviewItemAlightReminderStopBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is attached by addView below, not by the inflater, so parent must be non-null
    // whenever attachToParent is true.
    View root = inflater.inflate(R.layout.listview_item_alight_reminder_stop, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListviewItemAlightReminderStopBinding bind(@NonNull View rootView) {
    // id holds the first required view that could not be found.
    int id;
    // The image is looked up before the stop name, so if both are missing, the message names
    // iv_action.
    missingId: {
      id = R.id.iv_action;
      ImageView ivAction = ViewBindings.findChildViewById(rootView, id);
      if (ivAction == null) {
        break missingId;
      }

      id = R.id.tv_stopName;
      TextView tvStopName = ViewBindings.findChildViewById(rootView, id);
      if (tvStopName == null) {
        break missingId;
      }

      return new ListviewItemAlightReminderStopBinding((LinearLayout) rootView, ivAction,
          tvStopName);
    }
    // id here is the first lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
