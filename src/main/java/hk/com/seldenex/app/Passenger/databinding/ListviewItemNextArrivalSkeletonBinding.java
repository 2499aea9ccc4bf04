/*
 * Binds the next-arrival placeholder row, whose binding looks up no child views by id. The only
 * field beyond the root is listviewItemContainer, which is the root itself. Inflation follows the
 * same path as the other row bindings, and bind cannot fail on a missing view.
 */
package hk.com.seldenex.app.Passenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import hk.com.seldenex.app.Passenger.R;

public final class ListviewItemNextArrivalSkeletonBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout listviewItemContainer;

  private ListviewItemNextArrivalSkeletonBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout listviewItemContainer) {
    this.rootView = rootView;
    this.listviewItemContainer = listviewItemContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListviewItemNextArrivalSkeletonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListviewItemNextArrivalSkeletonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent provides layout params only; attaching happens below and needs a non-null parent
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.listview_item_next_arrival_skeleton, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListviewItemNextArrivalSkeletonBinding bind(@NonNull View rootView) {
    // With no child lookups, this null check is the only validation; a root that is not a
    // LinearLayout fails the cast below with ClassCastException instead.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    LinearLayout listviewItemContainer = (LinearLayout) rootView;

    return new ListviewItemNextArrivalSkeletonBinding((LinearLayout) rootView,
        listviewItemContainer);
  }
}
