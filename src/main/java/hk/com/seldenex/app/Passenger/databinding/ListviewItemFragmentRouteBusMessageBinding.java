/*
 * Binds a message row: a LinearLayout root with a MaterialDivider, an ImageView and a TextView.
 * The inflate overloads inflate the row layout and pass its root to bind. bind resolves the three
 * children in order and returns a holder with all of them set, or throws a NullPointerException
 * naming the first one missing.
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

public final class ListviewItemFragmentRouteBusMessageBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as MaterialDivider, so the view under this id in the layout must be that class or a
   * subclass.
   */
  @NonNull
  public final MaterialDivider divider;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final TextView textView;

  /**
   * Only bind creates instances, so every field here is non-null.
   */
  private ListviewItemFragmentRouteBusMessageBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialDivider divider, @NonNull ImageView imageView,
      @NonNull TextView textView) {
    this.rootView = rootView;
    this.divider = divider;
    this.imageView = imageView;
    this.textView = textView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListviewItemFragmentRouteBusMessageBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Leaves the row detached, since there is no parent to attach to.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListviewItemFragmentRouteBusMessageBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here. The root is added by addView below when asked,
    // which requires parent to be non-null.
    View root = inflater.inflate(R.layout.listview_item_fragment_route_bus_message, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListviewItemFragmentRouteBusMessageBinding bind(@NonNull View rootView) {
    // id holds the first required view that could not be found.
    int id;
    // The order is divider, image, text. The first null lookup ends the block with id pointing at
    // that view.
    missingId: {
      id = R.id.divider;
      MaterialDivider divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.textView;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      // All three views exist; the cast requires the row root to be a LinearLayout.
      return new ListviewItemFragmentRouteBusMessageBinding((LinearLayout) rootView, divider,
          imageView, textView);
    }
    // Turns the failed id into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
