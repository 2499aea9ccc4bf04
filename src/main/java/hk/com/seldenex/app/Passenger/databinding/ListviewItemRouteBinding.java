/*
 * Binds the route list row: a LinearLayout root holding a next-arrow image, an inner LinearLayout,
 * and texts for route description, name and number. inflate always reaches bind, which looks up
 * the five children by id in order. It either returns a fully populated binding or throws with the
 * name of the first missing id.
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

public final class ListviewItemRouteBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivNext;

  /**
   * Unlike the container fields in the arrival rows, this is a child looked up by id linearLayout,
   * not the root, so its absence makes bind throw.
   */
  @NonNull
  public final LinearLayout linearLayout;

  @NonNull
  public final TextView tvRouteDescription;

  @NonNull
  public final TextView tvRouteName;

  @NonNull
  public final TextView tvRouteNo;

  private ListviewItemRouteBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivNext,
      @NonNull LinearLayout linearLayout, @NonNull TextView tvRouteDescription,
      @NonNull TextView tvRouteName, @NonNull TextView tvRouteNo) {
    this.rootView = rootView;
    this.ivNext = ivNext;
    this.linearLayout = linearLayout;
    this.tvRouteDescription = tvRouteDescription;
    this.tvRouteName = tvRouteName;
    this.tvRouteNo = tvRouteNo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListviewItemRouteBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListviewItemRouteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent gives layout params while attach stays false, so the returned root can be bound
    // directly. attachToParent then adds it and needs a non-null parent.
    View root = inflater.inflate(R.layout.listview_item_route, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListviewItemRouteBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step writes id before its search so the throw below can name the view. If ivNext and
    // linearLayout are found but tv_routeDescription is not, the message names
    // tv_routeDescription.
    missingId: {
      id = R.id.iv_next;
      ImageView ivNext = ViewBindings.findChildViewById(rootView, id);
      if (ivNext == null) {
        break missingId;
      }

      id = R.id.linearLayout;
      LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout == null) {
        break missingId;
      }

      id = R.id.tv_routeDescription;
      TextView tvRouteDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvRouteDescription == null) {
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

      return new ListviewItemRouteBinding((LinearLayout) rootView, ivNext, linearLayout,
          tvRouteDescription, tvRouteName, tvRouteNo);
    }
    // Reached only through a break, since success returns inside the block; getResourceName gives
    // the package:id/name text appended to the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
