/*
 * Binds the time table screen: a LinearLayout root holding TextViews for the route number and name
 * and a WebView. The inflate overloads inflate the layout and pass its root to bind. bind looks up
 * the three child views and either returns a holder with every field set or throws, naming the
 * missing view.
 */
package hk.com.seldenex.app.Passenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import hk.com.seldenex.app.Passenger.R;

public final class FragmentRouteInformationTimeTableBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvRouteName;

  @NonNull
  public final TextView tvRouteNo;

  @NonNull
  public final WebView webView;

  /**
   * Only bind calls this, after all three lookups have returned non-null views.
   */
  private FragmentRouteInformationTimeTableBinding(@NonNull LinearLayout rootView,
      @NonNull TextView tvRouteName, @NonNull TextView tvRouteNo, @NonNull WebView webView) {
    this.rootView = rootView;
    this.tvRouteName = tvRouteName;
    this.tvRouteNo = tvRouteNo;
    this.webView = webView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRouteInformationTimeTableBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Convenience form with no parent and no attachment, so the root comes back detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRouteInformationTimeTableBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Keeping attachToParent false in the inflater call makes it return the inflated root, which
    // bind needs. Attachment happens only through addView, which requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_route_information_time_table, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRouteInformationTimeTableBinding bind(@NonNull View rootView) {
    // id holds the first required view that could not be found.
    int id;
    // The lookups run in the order route name, route number, web view. The first null ends the
    // block with id still set to that view.
    missingId: {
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

      id = R.id.webView;
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      return new FragmentRouteInformationTimeTableBinding((LinearLayout) rootView, tvRouteName,
          tvRouteNo, webView);
    }
    // Only reached through a break, so id holds an id that was looked up and not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
