/*
 * Holds typed references to a layout whose LinearLayout root contains a drop-down text field, a
 * TextInputEditText with its TextInputLayout, and a ListView. The inflate overloads inflate the
 * layout and end in bind, which looks up the four children by id in a fixed order. The first
 * missing id ends the lookup and leads to a NullPointerException naming it, so a returned binding
 * always holds all four views.
 */
package hk.com.seldenex.app.Passenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import hk.com.seldenex.app.Passenger.R;

/**
 * Built only by bind, since the constructor is private and checks nothing.
 */
public final class ActivitySelectStopBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Searched first, so when it is absent the error names actv_stopDistrict even if other views are
   * also missing.
   */
  @NonNull
  public final AutoCompleteTextView actvStopDistrict;

  @NonNull
  public final TextInputEditText etKeyword;

  @NonNull
  public final ListView listView;

  @NonNull
  public final TextInputLayout tilKeyword;

  private ActivitySelectStopBinding(@NonNull LinearLayout rootView,
      @NonNull AutoCompleteTextView actvStopDistrict, @NonNull TextInputEditText etKeyword,
      @NonNull ListView listView, @NonNull TextInputLayout tilKeyword) {
    this.rootView = rootView;
    this.actvStopDistrict = actvStopDistrict;
    this.etKeyword = etKeyword;
    this.listView = listView;
    this.tilKeyword = tilKeyword;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySelectStopBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySelectStopBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false so that root is the layout's own view; attachToParent true
    // with a null parent fails at addView.
    View root = inflater.inflate(R.layout.activity_select_stop, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySelectStopBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id set for the error below.
    int id;
    missingId: {
      // id is set before each search so that, after a break, it names the view that was not found.
      id = R.id.actv_stopDistrict;
      AutoCompleteTextView actvStopDistrict = ViewBindings.findChildViewById(rootView, id);
      if (actvStopDistrict == null) {
        break missingId;
      }

      id = R.id.et_keyword;
      TextInputEditText etKeyword = ViewBindings.findChildViewById(rootView, id);
      if (etKeyword == null) {
        break missingId;
      }

      // A view found under this id but not a ListView throws a ClassCastException here rather than
      // the missing-view error.
      id = R.id.listView;
      ListView listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      id = R.id.til_keyword;
      TextInputLayout tilKeyword = ViewBindings.findChildViewById(rootView, id);
      if (tilKeyword == null) {
        break missingId;
      }

      // The LinearLayout cast runs only after all four lookups succeed, so a missing child is
      // reported before a wrong root type.
      return new ActivitySelectStopBinding((LinearLayout) rootView, actvStopDistrict, etKeyword,
          listView, tilKeyword);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message carries the full resource name built on the line above; from the inflate path,
    // the root may already be in the parent when this is thrown.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
