/*
 * View binding for the activity_all_routes layout, a LinearLayout root holding a keyword text
 * field and a list. inflate loads the layout and passes the root to bind. bind looks up the two
 * children in order and either builds the binding or throws, naming the first id it could not
 * find.
 */
package hk.com.seldenex.app.Passenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;

import hk.com.seldenex.app.Passenger.R;

public final class ActivityAllRoutesBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextInputEditText etKeyword;

  @NonNull
  public final ListView listView;

  private ActivityAllRoutesBinding(@NonNull LinearLayout rootView,
      @NonNull TextInputEditText etKeyword, @NonNull ListView listView) {
    this.rootView = rootView;
    this.etKeyword = etKeyword;
    this.listView = listView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAllRoutesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAllRoutesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the return value is the layout root, not the parent. It is then added
    // by hand when requested, and parent must be non-null in that case.
    View root = inflater.inflate(R.layout.activity_all_routes, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAllRoutesBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks here with id still set to the missing view. For example, a layout
    // without et_keyword reports that id, and listView is never searched.
    missingId: {
      id = R.id.et_keyword;
      TextInputEditText etKeyword = ViewBindings.findChildViewById(rootView, id);
      if (etKeyword == null) {
        break missingId;
      }

      id = R.id.listView;
      ListView listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      // Casts the root, so a layout whose root is not a LinearLayout throws ClassCastException
      // here.
      return new ActivityAllRoutesBinding((LinearLayout) rootView, etKeyword, listView);
    }
    // The resource name gives a readable id in the message instead of a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
