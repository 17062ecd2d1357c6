/*
 * Holds typed references to a button, a text view and their ConstraintLayout root, all found by ID
 * under a view passed to bind. The lookups run in a fixed order. The first lookup that returns
 * null ends the search with a NullPointerException naming that view's resource.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import lsk.rl.delaypkp.R;

import util.ViewLookup;

public final class ButtonTextBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TextView button;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final TextView text;

  public ButtonTextBinding(@NonNull ConstraintLayout rootView, @NonNull TextView button,
      @NonNull ConstraintLayout container, @NonNull TextView text) {
    this.rootView = rootView;
    this.button = button;
    this.container = container;
    this.text = text;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ButtonTextBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first view that could not be found.
    int id;
    missingId: {
      id = R.id.button;
      TextView button = (TextView) ViewLookup.findChildView(rootView, id);
      if (button == null) {
        break missingId;
      }

      // The root itself serves as the container, so container and rootView are the same object. A
      // root that is not a ConstraintLayout fails here with ClassCastException rather than with
      // the missing-view error.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.text;
      TextView text = (TextView) ViewLookup.findChildView(rootView, id);
      if (text == null) {
        break missingId;
      }

      return new ButtonTextBinding((ConstraintLayout) rootView, button, container, text);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
