/*
 * Wraps one fare type row: a LinearLayout root with four TextViews for the type name, unit amount,
 * quantity and total amount. inflate inflates the row and hands its root to bind, and bind can
 * also be called on an existing row view. Either way, bind returns a fully populated holder or
 * throws.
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

public final class ItemFareTypeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvQuantity;

  @NonNull
  public final TextView tvTotalAmount;

  @NonNull
  public final TextView tvTypeName;

  @NonNull
  public final TextView tvUnitAmount;

  /**
   * Private; the four TextViews arrive from bind already checked for null.
   */
  private ItemFareTypeBinding(@NonNull LinearLayout rootView, @NonNull TextView tvQuantity,
      @NonNull TextView tvTotalAmount, @NonNull TextView tvTypeName,
      @NonNull TextView tvUnitAmount) {
    this.rootView = rootView;
    this.tvQuantity = tvQuantity;
    this.tvTotalAmount = tvTotalAmount;
    this.tvTypeName = tvTypeName;
    this.tvUnitAmount = tvUnitAmount;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemFareTypeBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attachment, so the returned root has no parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemFareTypeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here; parent only supplies layout params. When attachToParent is
    // true, the root is added with addView, which needs parent to be non-null.
    View root = inflater.inflate(R.layout.item_fare_type, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFareTypeBinding bind(@NonNull View rootView) {
    // id holds the first required view that could not be found.
    int id;
    // Four lookups run in the order quantity, total amount, type name, unit amount. A break at any
    // of them skips the remaining lookups and the return.
    missingId: {
      id = R.id.tv_quantity;
      TextView tvQuantity = ViewBindings.findChildViewById(rootView, id);
      if (tvQuantity == null) {
        break missingId;
      }

      id = R.id.tv_totalAmount;
      TextView tvTotalAmount = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalAmount == null) {
        break missingId;
      }

      id = R.id.tv_typeName;
      TextView tvTypeName = ViewBindings.findChildViewById(rootView, id);
      if (tvTypeName == null) {
        break missingId;
      }

      id = R.id.tv_unitAmount;
      TextView tvUnitAmount = ViewBindings.findChildViewById(rootView, id);
      if (tvUnitAmount == null) {
        break missingId;
      }

      // All four views were found. The root must be a LinearLayout for this cast to succeed.
      return new ItemFareTypeBinding((LinearLayout) rootView, tvQuantity, tvTotalAmount, tvTypeName,
          tvUnitAmount);
    }
    // The message carries the resource name of the first missing view; if tv_totalAmount were the
    // first null, its name would appear even when later views are also absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
