/*
 * Holds a list row made of a LinearLayout root with one ImageView and one TextView. inflate
 * inflates the row and calls bind, which looks up both children and returns a holder or throws,
 * naming the missing one.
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

public final class ListviewItemFragmentMemberBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final TextView textView;

  /**
   * Reached only from bind, after both lookups succeeded.
   */
  private ListviewItemFragmentMemberBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView imageView, @NonNull TextView textView) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.textView = textView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListviewItemFragmentMemberBinding inflate(@NonNull LayoutInflater inflater) {
    // Produces a detached row with no parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListviewItemFragmentMemberBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach, so it returns the row root. addView below attaches it
    // only on request and then needs a non-null parent.
    View root = inflater.inflate(R.layout.listview_item_fragment_member, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListviewItemFragmentMemberBinding bind(@NonNull View rootView) {
    // id holds the first required view that could not be found.
    int id;
    // The image is looked up first; a null there breaks out at once and the text view is not
    // checked.
    missingId: {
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

      // The root passed in must be a LinearLayout, or this cast throws ClassCastException.
      return new ListviewItemFragmentMemberBinding((LinearLayout) rootView, imageView, textView);
    }
    // id still names whichever of the two lookups returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
