/*
 * Binds the next-arrival list row: a LinearLayout root with a divider, a warning image, an
 * arrival-time container with two texts, and route-number, route-name and stop-name texts. Callers
 * either inflate the row layout or pass an existing root to bind, and both routes reach bind. bind
 * resolves each child by id in a fixed order and either builds the binding or throws naming the
 * first absent id. The root is exposed twice, as getRoot and as listviewItemContainer, and both
 * refer to the same object.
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

import com.google.android.material.divider.MaterialDivider;

import hk.com.seldenex.app.Passenger.R;

public final class ListviewItemNextArrivalBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The view fields are final and set once in the constructor, so a binding always points at the
   * views of the root it was made from; another root needs its own bind call.
   */
  @NonNull
  public final MaterialDivider divider;

  @NonNull
  public final ImageView ivExclamationMark;

  /**
   * Same object as rootView: bind assigns the cast root here rather than looking up a child, so
   * listviewItemContainer equals getRoot().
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

  private ListviewItemNextArrivalBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialDivider divider, @NonNull ImageView ivExclamationMark,
      @NonNull LinearLayout listviewItemContainer, @NonNull LinearLayout llArrivalTime,
      @NonNull TextView tvArrivalTime, @NonNull TextView tvArrivalTimeText,
      @NonNull TextView tvRouteName, @NonNull TextView tvRouteNo, @NonNull TextView tvStopName) {
    this.rootView = rootView;
    this.divider = divider;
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
  public static ListviewItemNextArrivalBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListviewItemNextArrivalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent gives the row the parent's layout params, while attach false keeps
    // inflate returning the row itself. The explicit addView below then attaches it and needs a
    // non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.listview_item_next_arrival, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListviewItemNextArrivalBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // On any null lookup the break skips the constructor and falls through to the throw, with id
    // still set to the view that was not found.
    missingId: {
      id = R.id.divider;
      MaterialDivider divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.iv_exclamationMark;
      ImageView ivExclamationMark = ViewBindings.findChildViewById(rootView, id);
      if (ivExclamationMark == null) {
        break missingId;
      }

      // No lookup here: the container is the root, so it cannot be missing, and id still holds
      // iv_exclamationMark, which was already found.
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

      return new ListviewItemNextArrivalBinding((LinearLayout) rootView, divider, ivExclamationMark,
          listviewItemContainer, llArrivalTime, tvArrivalTime, tvArrivalTimeText, tvRouteName,
          tvRouteNo, tvStopName);
    }
    // getResourceName turns the numeric id into its package:id/name form for the message. For
    // example, a row lacking tv_routeNo reports a name ending in id/tv_routeNo.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
