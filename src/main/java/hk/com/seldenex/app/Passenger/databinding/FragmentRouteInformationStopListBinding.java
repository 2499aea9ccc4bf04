/*
 * Holds typed references to the route stop list screen's views: a LinearLayout root, a ListView, a
 * route message container and four TextViews. Both inflate methods inflate the layout and then
 * call bind, and bind can also be called on a root that is already inflated. bind looks up each
 * child in a fixed order and builds the holder only when all six are found; otherwise it throws.
 * The fields never change after construction.
 */
package hk.com.seldenex.app.Passenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import hk.com.seldenex.app.Passenger.R;

public final class FragmentRouteInformationStopListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ListView listView;

  @NonNull
  public final LinearLayout llRouteMessage;

  @NonNull
  public final TextView tvRemark;

  @NonNull
  public final TextView tvRouteMessage;

  @NonNull
  public final TextView tvRouteName;

  @NonNull
  public final TextView tvRouteNo;

  /**
   * Private, so bind is the only way to get an instance, and bind checks every view it passes here
   * for null first.
   */
  private FragmentRouteInformationStopListBinding(@NonNull LinearLayout rootView,
      @NonNull ListView listView, @NonNull LinearLayout llRouteMessage, @NonNull TextView tvRemark,
      @NonNull TextView tvRouteMessage, @NonNull TextView tvRouteName,
      @NonNull TextView tvRouteNo) {
    this.rootView = rootView;
    this.listView = listView;
    this.llRouteMessage = llRouteMessage;
    this.tvRemark = tvRemark;
    this.tvRouteMessage = tvRouteMessage;
    this.tvRouteName = tvRouteName;
    this.tvRouteNo = tvRouteNo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRouteInformationStopListBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and is returned unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRouteInformationStopListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes the inflater return the layout's own root rather than parent, while
    // parent still supplies the root's layout params. The root is attached below only when asked,
    // so parent must be non-null if attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_route_information_stop_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRouteInformationStopListBinding bind(@NonNull View rootView) {
    // id holds the first required view that could not be found.
    int id;
    // Each lookup sets id before searching, so a break leaves id naming the view that failed and
    // control falls through to the throw. Lookups stop at the first missing view: if tv_remark and
    // tv_routeNo were both absent, only tv_remark would be reported.
    missingId: {
      id = R.id.listView;
      ListView listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      id = R.id.ll_routeMessage;
      LinearLayout llRouteMessage = ViewBindings.findChildViewById(rootView, id);
      if (llRouteMessage == null) {
        break missingId;
      }

      id = R.id.tv_remark;
      TextView tvRemark = ViewBindings.findChildViewById(rootView, id);
      if (tvRemark == null) {
        break missingId;
      }

      id = R.id.tv_routeMessage;
      TextView tvRouteMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvRouteMessage == null) {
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

      // Reached only when all six lookups succeeded. The cast requires the layout root to be a
      // LinearLayout; any other root type fails here with ClassCastException.
      return new FragmentRouteInformationStopListBinding((LinearLayout) rootView, listView,
          llRouteMessage, tvRemark, tvRouteMessage, tvRouteName, tvRouteNo);
    }
    // getResourceName turns the numeric id into its full resource name, so the message names the
    // view rather than showing a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
