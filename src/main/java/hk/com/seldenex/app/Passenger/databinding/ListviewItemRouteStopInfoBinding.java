/*
 * Binds a stop information row on a route. It holds a LinearLayout root with a divider, a
 * wheelchair image, a LinearLayout ll_min, and the texts tvArrivalDepart, tvArrivalTime,
 * tvRouteVariantName and tvType. Callers inflate the row or pass an existing root to bind. bind
 * finds the seven child views by id in a fixed order, then builds the binding or throws naming the
 * first id not found. listviewItemContainer is the root itself, and getRoot returns that same
 * object.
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

public final class ListviewItemRouteStopInfoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialDivider divider;

  @NonNull
  public final ImageView ivWheelChair;

  /**
   * Refers to the root, not a child; bind assigns it from the cast root with no lookup.
   */
  @NonNull
  public final LinearLayout listviewItemContainer;

  @NonNull
  public final LinearLayout llMin;

  @NonNull
  public final TextView tvArrivalDepart;

  @NonNull
  public final TextView tvArrivalTime;

  @NonNull
  public final TextView tvRouteVariantName;

  @NonNull
  public final TextView tvType;

  private ListviewItemRouteStopInfoBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialDivider divider, @NonNull ImageView ivWheelChair,
      @NonNull LinearLayout listviewItemContainer, @NonNull LinearLayout llMin,
      @NonNull TextView tvArrivalDepart, @NonNull TextView tvArrivalTime,
      @NonNull TextView tvRouteVariantName, @NonNull TextView tvType) {
    this.rootView = rootView;
    this.divider = divider;
    this.ivWheelChair = ivWheelChair;
    this.listviewItemContainer = listviewItemContainer;
    this.llMin = llMin;
    this.tvArrivalDepart = tvArrivalDepart;
    this.tvArrivalTime = tvArrivalTime;
    this.tvRouteVariantName = tvRouteVariantName;
    this.tvType = tvType;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListviewItemRouteStopInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListviewItemRouteStopInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; attach stays false so inflate hands back the row
    // root. The addView below needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.listview_item_route_stop_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListviewItemRouteStopInfoBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups go divider, iv_wheelChair, ll_min, tv_arrivalDepart, tv_arrivalTime,
    // tv_routeVariantName, then tv_type, and the first null ends the block. For example, a layout
    // lacking ll_min reports ll_min, since id was set to it just before the search.
    missingId: {
      id = R.id.divider;
      MaterialDivider divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.iv_wheelChair;
      ImageView ivWheelChair = ViewBindings.findChildViewById(rootView, id);
      if (ivWheelChair == null) {
        break missingId;
      }

      // Needs no lookup, so it leaves id at iv_wheelChair, which was already found.
      LinearLayout listviewItemContainer = (LinearLayout) rootView;

      id = R.id.ll_min;
      LinearLayout llMin = ViewBindings.findChildViewById(rootView, id);
      if (llMin == null) {
        break missingId;
      }

      id = R.id.tv_arrivalDepart;
      TextView tvArrivalDepart = ViewBindings.findChildViewById(rootView, id);
      if (tvArrivalDepart == null) {
        break missingId;
      }

      id = R.id.tv_arrivalTime;
      TextView tvArrivalTime = ViewBindings.findChildViewById(rootView, id);
      if (tvArrivalTime == null) {
        break missingId;
      }

      id = R.id.tv_routeVariantName;
      TextView tvRouteVariantName = ViewBindings.findChildViewById(rootView, id);
      if (tvRouteVariantName == null) {
        break missingId;
      }

      id = R.id.tv_type;
      TextView tvType = ViewBindings.findChildViewById(rootView, id);
      if (tvType == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root given to bind is not a LinearLayout.
      return new ListviewItemRouteStopInfoBinding((LinearLayout) rootView, divider, ivWheelChair,
          listviewItemContainer, llMin, tvArrivalDepart, tvArrivalTime, tvRouteVariantName, tvType);
    }
    // Runs only after a break; the id is turned into its package:id/name form so the message
    // points at the exact missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
