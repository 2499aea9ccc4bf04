/*
 * Binds the next-arrival row used by a widget layout, with the same views as the list row binding
 * minus its divider. Those are a LinearLayout root with a warning image, an arrival-time container
 * with two texts, and route-number, route-name and stop-name texts. Both inflate overloads end in
 * bind, which finds each child by id in a fixed order and builds the binding only when all seven
 * are present; otherwise it throws naming the first absent one. listviewItemContainer and getRoot
 * return the same LinearLayout.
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

public final class ListviewItemNextArrivalWidgetBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivExclamationMark;

  /**
   * Holds the root itself, set from the cast in bind, not a separate child view.
   */
  @NonNull
  public final LinearLayout listviewItemContainer;

  @NonNull
  public final LinearLayout llArrivalTime;

  @NonNull
  public final TextView tvArrivalTime;

  @NonNull
  public final TextView tvArrivalTimeText;

  @NonNull
  public final TextView tvRouteName;

  @NonNull
  public final TextView tvRouteNo;

  @NonNull
  public final TextView tvStopName;

  private ListviewItemNextArrivalWidgetBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ivExclamationMark, @NonNull LinearLayout listviewItemContainer,
      @NonNull LinearLayout llArrivalTime, @NonNull TextView tvArrivalTime,
      @NonNull TextView tvArrivalTimeText, @NonNull TextView tvRouteName,
      @NonNull TextView tvRouteNo, @NonNull TextView tvStopName) {
    this.rootView = rootView;
    this.ivExclamationMark = ivExclamationMark;
    this.listviewItemContainer = listviewItemContainer;
    this.llArrivalTime = llArrivalTime;
    this.tvArrivalTime = tvArrivalTime;
    this.tvArrivalTimeText = tvArrivalTimeText;
    this.tvRouteName = tvRouteName;
    this.tvRouteNo = tvRouteNo;
    this.tvStopName = tvStopName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListviewItemNextArrivalWidgetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListviewItemNextArrivalWidgetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against the parent for layout params but does not attach there, so the returned
    // view is the row root that bind expects. The addView below then attaches it and requires
    // parent to be non-null.
    View root = inflater.inflate(R.layout.listview_item_next_arrival_widget, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListviewItemNextArrivalWidgetBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The lookups run in field order, iv_exclamationMark first and tv_stopName last. The first
    // null breaks out with id left on that view, so a row missing both tv_routeName and
    // tv_stopName reports only tv_routeName.
    missingId: {
      id = R.id.iv_exclamationMark;
      ImageView ivExclamationMark = ViewBindings.findChildViewById(rootView, id);
      if (ivExclamationMark == null) {
        break missingId;
      }

      // Taken from the root without a lookup, so it sets no id and cannot trigger the missing-view
      // path.
      LinearLayout listviewItemContainer = (LinearLayout) rootView;

      id = R.id.ll_arrivalTime;
      LinearLayout llArrivalTime = ViewBindings.findChildViewById(rootView, id);
      if (llArrivalTime == null) {
        break missingId;
      }

      id = R.id.tv_arrivalTime;
      TextView tvArrivalTime = ViewBindings.findChildViewById(rootView, id);
      if (tvArrivalTime == null) {
        break missingId;
      }

      id = R.id.tv_arrivalTimeText;
      TextView tvArrivalTimeText = ViewBindings.findChildViewById(rootView, id);
      if (tvArrivalTimeText == null) {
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

      id = R.id.tv_stopName;
      TextView tvStopName = ViewBindings.findChildViewById(rootView, id);
      if (tvStopName == null) {
        break missingId;
      }

      return new ListviewItemNextArrivalWidgetBinding((LinearLayout) rootView, ivExclamationMark,
          listviewItemContainer, llArrivalTime, tvArrivalTime, tvArrivalTimeText, tvRouteName,
          tvRouteNo, tvStopName);
    }
    // Converts the numeric id into its resource name for the message. This runs only after a
    // break, because the success path returns from inside the block.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
