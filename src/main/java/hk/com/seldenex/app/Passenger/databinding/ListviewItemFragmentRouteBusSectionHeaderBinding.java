/*
 * Binds a section header row whose LinearLayout root holds a single TextView. inflate inflates the
 * row and passes its root to bind, which returns a holder only when the TextView is found.
 */
package hk.com.seldenex.app.Passenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import hk.com.seldenex.app.Passenger.R;

public final class ListviewItemFragmentRouteBusSectionHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView textView;

  /**
   * Private; bind supplies a TextView it has already checked.
   */
  private ListviewItemFragmentRouteBusSectionHeaderBinding(@NonNull LinearLayout rootView,
      @NonNull TextView textView) {
    this.rootView = rootView;
    this.textView = textView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListviewItemFragmentRouteBusSectionHeaderBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Creates a detached header with no parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListviewItemFragmentRouteBusSectionHeaderBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Getting back the inflated root rather than parent depends on the inflater not attaching.
    // addView below attaches when asked and needs a non-null parent.
    View root = inflater.inflate(R.layout.listview_item_fragment_route_bus_section_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListviewItemFragmentRouteBusSectionHeaderBinding bind(@NonNull View rootView) {
    // With only one required view, the lookup is checked directly instead of through a labelled
    // block. R.id.textView is used both to search and to name the missing view.
    TextView textView = ViewBindings.findChildViewById(rootView, R.id.textView);
    if (textView == null) {
      String missingId = rootView.getResources().getResourceName(R.id.textView);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // The cast requires the header root to be a LinearLayout.
    return new ListviewItemFragmentRouteBusSectionHeaderBinding((LinearLayout) rootView, textView);
  }
}
