/*
 * Holds typed references to the stop information layout's root LinearLayout, its list view and its
 * two text views, so callers reach them without their own lookups. Both inflate methods inflate
 * the layout and pass the root to bind, which finds each required view by id and builds the
 * object, or throws if any is absent.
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

public final class ActivityStopInformationBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ListView listView;

  @NonNull
  public final TextView tvRemark;

  @NonNull
  public final TextView tvStopName;

  private ActivityStopInformationBinding(@NonNull LinearLayout rootView,
      @NonNull ListView listView, @NonNull TextView tvRemark, @NonNull TextView tvStopName) {
    this.rootView = rootView;
    this.listView = listView;
    this.tvRemark = tvRemark;
    this.tvStopName = tvStopName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityStopInformationBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent and does not attach, so the root comes back detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityStopInformationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here; when attachToParent is true the root is added afterwards,
    // which needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_stop_information, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityStopInformationBinding bind(@NonNull View rootView) {
    int id;
    // id always holds the view being looked up, so a break leaves it naming the first missing
    // view; if tv_remark is absent, the message carries tv_remark's resource name.
    missingId: {
      id = R.id.listView;
      ListView listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      id = R.id.tv_remark;
      TextView tvRemark = ViewBindings.findChildViewById(rootView, id);
      if (tvRemark == null) {
        break missingId;
      }

      id = R.id.tv_stopName;
      TextView tvStopName = ViewBindings.findChildViewById(rootView, id);
      if (tvStopName == null) {
        break missingId;
      }

      // The cast requires the root passed to bind to be a LinearLayout.
      return new ActivityStopInformationBinding((LinearLayout) rootView, listView, tvRemark,
          tvStopName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
