/*
 * Binds one row of a quantity picker. The row is a LinearLayout root holding two MaterialButtons,
 * for decreasing and increasing the quantity, and three TextViews for the fare type name, its unit
 * amount and the quantity. The class sets no listeners or text; it only resolves references.
 * inflate inflates the row layout and passes its root to bind, which checks each required child
 * and builds the holder, or throws naming the first view it could not find.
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

import com.google.android.material.button.MaterialButton;

import hk.com.seldenex.app.Passenger.R;

public final class ItemOnDemandServiceBookingCreate1Binding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as MaterialButton, so the view with this id in the layout must be that class or a
   * subclass; otherwise the assignment in bind fails with ClassCastException.
   */
  @NonNull
  public final MaterialButton btnQuantityDecrease;

  @NonNull
  public final MaterialButton btnQuantityIncrease;

  @NonNull
  public final TextView tvFareTypeName;

  @NonNull
  public final TextView tvFareUnitAmount;

  @NonNull
  public final TextView tvQuantity;

  /**
   * Callable only from bind, which guarantees all five views are non-null.
   */
  private ItemOnDemandServiceBookingCreate1Binding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnQuantityDecrease, @NonNull MaterialButton btnQuantityIncrease,
      @NonNull TextView tvFareTypeName, @NonNull TextView tvFareUnitAmount,
      @NonNull TextView tvQuantity) {
    this.rootView = rootView;
    this.btnQuantityDecrease = btnQuantityDecrease;
    this.btnQuantityIncrease = btnQuantityIncrease;
    this.tvFareTypeName = tvFareTypeName;
    this.tvFareUnitAmount = tvFareUnitAmount;
    this.tvQuantity = tvQuantity;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemOnDemandServiceBookingCreate1Binding inflate(
      @NonNull LayoutInflater inflater) {
    // With no parent, the inflater has no container from which to build the root's layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemOnDemandServiceBookingCreate1Binding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed for layout params only. Attachment is decided below, so that inflate
    // returns the row's root instead of parent.
    View root = inflater.inflate(R.layout.item_on_demand_service_booking_create1, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemOnDemandServiceBookingCreate1Binding bind(@NonNull View rootView) {
    // id holds the first required view that could not be found.
    int id;
    // Buttons are checked before the TextViews. Whichever lookup returns null first decides the
    // reported id, and the remaining lookups are skipped.
    missingId: {
      id = R.id.btn_quantityDecrease;
      MaterialButton btnQuantityDecrease = ViewBindings.findChildViewById(rootView, id);
      if (btnQuantityDecrease == null) {
        break missingId;
      }

      id = R.id.btn_quantityIncrease;
      MaterialButton btnQuantityIncrease = ViewBindings.findChildViewById(rootView, id);
      if (btnQuantityIncrease == null) {
        break missingId;
      }

      id = R.id.tv_fareTypeName;
      TextView tvFareTypeName = ViewBindings.findChildViewById(rootView, id);
      if (tvFareTypeName == null) {
        break missingId;
      }

      id = R.id.tv_fareUnitAmount;
      TextView tvFareUnitAmount = ViewBindings.findChildViewById(rootView, id);
      if (tvFareUnitAmount == null) {
        break missingId;
      }

      id = R.id.tv_quantity;
      TextView tvQuantity = ViewBindings.findChildViewById(rootView, id);
      if (tvQuantity == null) {
        break missingId;
      }

      // All five lookups succeeded. The cast fails with ClassCastException if the layout root is
      // not a LinearLayout.
      return new ItemOnDemandServiceBookingCreate1Binding((LinearLayout) rootView,
          btnQuantityDecrease, btnQuantityIncrease, tvFareTypeName, tvFareUnitAmount, tvQuantity);
    }
    // Converts the failed id to its resource name before building the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
