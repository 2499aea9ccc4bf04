/*
 * Collects the views of a layout whose LinearLayout root holds one RecyclerView and five
 * TextViews. The inflate overloads inflate the layout and end in bind, which finds the six
 * children by id in a fixed order. Each step stores its id before searching, so the first absent
 * view ends the search, and the code after the block throws a NullPointerException naming it. A
 * returned binding therefore holds all six views, and its final fields keep them for its lifetime.
 */
package hk.com.seldenex.app.Passenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import hk.com.seldenex.app.Passenger.R;

/**
 * Created only through bind; the private constructor takes views already found.
 */
public final class ActivityRouteStopInformationBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Searched first among the six children, so if it is missing, that is the error reported
   * whatever else is absent.
   */
  @NonNull
  public final RecyclerView rvEstimatedArrivals;

  @NonNull
  public final TextView tvMessage;

  @NonNull
  public final TextView tvRemark;

  @NonNull
  public final TextView tvRouteName;

  @NonNull
  public final TextView tvRouteNo;

  @NonNull
  public final TextView tvStopName;

  /**
   * Arguments are positional and five share the TextView type, so a swapped argument in bind's
   * call would compile and bind the wrong text view.
   */
  private ActivityRouteStopInformationBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView rvEstimatedArrivals, @NonNull TextView tvMessage,
      @NonNull TextView tvRemark, @NonNull TextView tvRouteName, @NonNull TextView tvRouteNo,
      @NonNull TextView tvStopName) {
    this.rootView = rootView;
    this.rvEstimatedArrivals = rvEstimatedArrivals;
    this.tvMessage = tvMessage;
    this.tvRemark = tvRemark;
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
  public static ActivityRouteStopInformationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRouteStopInformationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent gives layout params only; attaching is done below, which needs a non-null parent
    // whenever attachToParent is true.
    View root = inflater.inflate(R.layout.activity_route_stop_information, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRouteStopInformationBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id set for the error below.
    int id;
    missingId: {
      // Order of lookups decides which id the error names. For example, if tv_remark and
      // tv_stopName are both missing, tv_remark is checked third and is reported.
      id = R.id.rv_estimatedArrivals;
      RecyclerView rvEstimatedArrivals = ViewBindings.findChildViewById(rootView, id);
      if (rvEstimatedArrivals == null) {
        break missingId;
      }

      // A view found under this id but of another class fails with a ClassCastException at this
      // assignment, not with the missing-view error.
      id = R.id.tv_message;
      TextView tvMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvMessage == null) {
        break missingId;
      }

      id = R.id.tv_remark;
      TextView tvRemark = ViewBindings.findChildViewById(rootView, id);
      if (tvRemark == null) {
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

      // Reached only when all six lookups succeed; the root cast happens after them, so a missing
      // child is reported before a wrong root type.
      return new ActivityRouteStopInformationBinding((LinearLayout) rootView, rvEstimatedArrivals,
          tvMessage, tvRemark, tvRouteName, tvRouteNo, tvStopName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown after the root may already have been added to a parent by inflate.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
