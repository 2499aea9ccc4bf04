/*
 * View binding for the toolbar layout. Both inflate methods end in bind, which checks the view and
 * casts it to MaterialToolbar, so the binding's root is always that toolbar.
 */
package hk.com.seldenex.app.Passenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.appbar.MaterialToolbar;

import hk.com.seldenex.app.Passenger.R;

/**
 * Binding for toolbar, the layout that screens include as their toolbar. Its root is the
 * MaterialToolbar itself.
 */
public final class ToolbarBinding implements ViewBinding {
  @NonNull
  private final MaterialToolbar rootView;

  private ToolbarBinding(@NonNull MaterialToolbar rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public MaterialToolbar getRoot() {
    return rootView;
  }

  @NonNull
  public static ToolbarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ToolbarBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The layout is inflated with attachToParent false and added by hand, so the returned root is
    // the toolbar itself rather than the parent; asking to attach with a null parent throws at
    // addView.
    View root = inflater.inflate(R.layout.toolbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ToolbarBinding bind(@NonNull View rootView) {
    // @NonNull is not enforced at run time, so the null check is made explicitly here.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a MaterialToolbar fails here with a ClassCastException.
    return new ToolbarBinding((MaterialToolbar) rootView);
  }
}
