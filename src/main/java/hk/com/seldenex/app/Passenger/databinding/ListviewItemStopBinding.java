/*
 * Binds the stop list row: a LinearLayout root with an action image and texts for fare and stop
 * name. Both inflate overloads reach bind, which looks up the three children by id and returns a
 * binding only when all are found. Otherwise it throws a NullPointerException naming the first
 * missing id.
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

public final class ListviewItemStopBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivAction;

  @NonNull
  public final TextView tvFare;

  @NonNull
  public final TextView tvStopName;

  private ListviewItemStopBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivAction,
      @NonNull TextView tvFare, @NonNull TextView tvStopName) {
    this.rootView = rootView;
    this.ivAction = ivAction;
    this.tvFare = tvFare;
    this.tvStopName = tvStopName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListviewItemStopBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListviewItemStopBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params while attach stays false, so the row root itself is
    // returned and bound. Attaching is done below and requires a non-null parent.
    View root = inflater.inflate(R.layout.listview_item_stop, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListviewItemStopBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Checks run iv_action, tv_fare, then tv_stopName. If only tv_fare is absent, id still holds
    // tv_fare when the break lands, and the message names it.
    missingId: {
      id = R.id.iv_action;
      ImageView ivAction = ViewBindings.findChildViewById(rootView, id);
      if (ivAction == null) {
        break missingId;
      }

      id = R.id.tv_fare;
      TextView tvFare = ViewBindings.findChildViewById(rootView, id);
      if (tvFare == null) {
        break missingId;
      }

      id = R.id.tv_stopName;
      TextView tvStopName = ViewBindings.findChildViewById(rootView, id);
      if (tvStopName == null) {
        break missingId;
      }

      // A root that is not a LinearLayout fails this cast with ClassCastException.
      return new ListviewItemStopBinding((LinearLayout) rootView, ivAction, tvFare, tvStopName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
