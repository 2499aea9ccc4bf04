/*
 * View binding for the activity_alight_reminder layout. Both inflate methods load the layout and
 * hand its root to bind. bind looks up ten required child views by id in a fixed order and either
 * returns an instance holding typed references to them or throws, naming the first id it could not
 * find. The root view must be a LinearLayout, because bind casts it to one.
 */
package hk.com.seldenex.app.Passenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.divider.MaterialDivider;

import hk.com.seldenex.app.Passenger.R;

public final class ActivityAlightReminderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RelativeLayout RelativeLayoutCurrentLocation;

  @NonNull
  public final MaterialDivider divider;

  @NonNull
  public final ListView listView;

  @NonNull
  public final TextView tvDistanceStop;

  @NonNull
  public final TextView tvDistanceStops;

  @NonNull
  public final TextView tvIsSomeDepartureObserveOnly;

  @NonNull
  public final TextView tvNextLocation;

  @NonNull
  public final TextView tvNextStop;

  @NonNull
  public final TextView tvRouteName;

  @NonNull
  public final TextView tvRouteNo;

  /**
   * Private, so callers can only obtain an instance through bind or inflate, which have already
   * checked that every reference is non-null.
   */
  private ActivityAlightReminderBinding(@NonNull LinearLayout rootView,
      @NonNull RelativeLayout RelativeLayoutCurrentLocation, @NonNull MaterialDivider divider,
      @NonNull ListView listView, @NonNull TextView tvDistanceStop,
      @NonNull TextView tvDistanceStops, @NonNull TextView tvIsSomeDepartureObserveOnly,
      @NonNull TextView tvNextLocation, @NonNull TextView tvNextStop, @NonNull TextView tvRouteName,
      @NonNull TextView tvRouteNo) {
    this.rootView = rootView;
    this.RelativeLayoutCurrentLocation = RelativeLayoutCurrentLocation;
    this.divider = divider;
    this.listView = listView;
    this.tvDistanceStop = tvDistanceStop;
    this.tvDistanceStops = tvDistanceStops;
    this.tvIsSomeDepartureObserveOnly = tvIsSomeDepartureObserveOnly;
    this.tvNextLocation = tvNextLocation;
    this.tvNextStop = tvNextStop;
    this.tvRouteName = tvRouteName;
    this.tvRouteNo = tvRouteNo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the inflater has nothing to build layout params from, so the root's own layout
   * attributes are not applied until a caller adds it somewhere.
   */
  @NonNull
  public static ActivityAlightReminderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAlightReminderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root gets matching layout params; attaching is done by hand
    // afterwards. When attachToParent is true, parent must be non-null or addView fails.
    View root = inflater.inflate(R.layout.activity_alight_reminder, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAlightReminderBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress, so that after a break it still names the view that
    // was not found.
    int id;
    // Labelled block: any null lookup breaks out past the return to the error path below. For
    // example, if tv_nextStop is absent, id is R.id.tv_nextStop at the break, and that name goes
    // into the exception.
    missingId: {
      id = R.id.RelativeLayout_currentLocation;
      RelativeLayout RelativeLayoutCurrentLocation = ViewBindings.findChildViewById(rootView, id);
      if (RelativeLayoutCurrentLocation == null) {
        break missingId;
      }

      id = R.id.divider;
      MaterialDivider divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.listView;
      ListView listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      id = R.id.tv_distanceStop;
      TextView tvDistanceStop = ViewBindings.findChildViewById(rootView, id);
      if (tvDistanceStop == null) {
        break missingId;
      }

      id = R.id.tv_distanceStops;
      TextView tvDistanceStops = ViewBindings.findChildViewById(rootView, id);
      if (tvDistanceStops == null) {
        break missingId;
      }

      id = R.id.tv_isSomeDepartureObserveOnly;
      TextView tvIsSomeDepartureObserveOnly = ViewBindings.findChildViewById(rootView, id);
      if (tvIsSomeDepartureObserveOnly == null) {
        break missingId;
      }

      id = R.id.tv_nextLocation;
      TextView tvNextLocation = ViewBindings.findChildViewById(rootView, id);
      if (tvNextLocation == null) {
        break missingId;
      }

      id = R.id.tv_nextStop;
      TextView tvNextStop = ViewBindings.findChildViewById(rootView, id);
      if (tvNextStop == null) {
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

      // The cast throws ClassCastException if the layout's root is not a LinearLayout.
      return new ActivityAlightReminderBinding((LinearLayout) rootView,
          RelativeLayoutCurrentLocation, divider, listView, tvDistanceStop, tvDistanceStops,
          tvIsSomeDepartureObserveOnly, tvNextLocation, tvNextStop, tvRouteName, tvRouteNo);
    }
    // getResourceName returns the full package:type/entry form, which makes the message identify
    // the exact layout id.
    String missingId = rootView.getResources().getResourceName(id);
    // Throws instead of returning null, so the @NonNull contract of every public field holds for
    // any returned instance.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
