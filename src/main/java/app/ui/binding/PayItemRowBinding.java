/*
 * Inflates or wraps the list_row_pay_item layout and exposes its image and its description, name
 * and price text views as typed fields. inflate always inflates detached, then adds the root to
 * the parent itself when asked, and hands the root to bind. bind finds each child by ID in order
 * and throws on the first one missing.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import lsk.rl.delaypkp.R;

import util.ViewLookup;

public final class PayItemRowBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageView image;

  @NonNull
  public final TextView description;

  @NonNull
  public final TextView name;

  @NonNull
  public final TextView price;

  public PayItemRowBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView image,
      @NonNull TextView description, @NonNull TextView name, @NonNull TextView price) {
    this.rootView = rootView;
    this.image = image;
    this.description = description;
    this.name = name;
    this.price = price;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PayItemRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the inflater size the root from the parent's
    // layout params without adding it. An attachToParent of true needs a non-null parent for the
    // addView below.
    View root = inflater.inflate(R.layout.list_row_pay_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PayItemRowBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first view that could not be found.
    int id;
    missingId: {
      id = R.id.image;
      ImageView image = (ImageView) ViewLookup.findChildView(rootView, id);
      if (image == null) {
        break missingId;
      }

      // This step is reached only once image was found. If txtDesc is missing, id now holds
      // R.id.txtDesc, and the exception message names that resource, not any later one.
      id = R.id.txtDesc;
      TextView description = (TextView) ViewLookup.findChildView(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.txtName;
      TextView name = (TextView) ViewLookup.findChildView(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.txtPrice;
      TextView price = (TextView) ViewLookup.findChildView(rootView, id);
      if (price == null) {
        break missingId;
      }

      return new PayItemRowBinding((ConstraintLayout) rootView, image, description, name, price);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
