/*
 * Wraps the activity_settings layout, whose root is a ScrollView, and exposes its ten settings
 * views as typed fields: two buttons, three linear layouts, a spinner, two Material switches and
 * two text views. Callers either inflate the layout through one of the inflate overloads or hand
 * an existing root to bind. Both paths end in bind, which looks up each view by ID in a fixed
 * order and builds the binding only when all ten are found. The first lookup that returns null
 * stops the search and raises a NullPointerException carrying that view's resource name.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.switchmaterial.SwitchMaterial;

import lsk.rl.delaypkp.R;

import util.ViewLookup;

public final class SettingsBinding {
  @NonNull
  public final ScrollView rootView;

  @NonNull
  public final Button buttonRemoveAds;

  @NonNull
  public final Button buttonTpLicenses;

  @NonNull
  public final LinearLayout layoutDeveloper;

  @NonNull
  public final LinearLayout layoutRemovedAds;

  @NonNull
  public final LinearLayout layoutVersionApp;

  @NonNull
  public final Spinner spinnerTab;

  @NonNull
  public final SwitchMaterial switchDarkMode;

  @NonNull
  public final SwitchMaterial switchShowTrainsHaveGone;

  @NonNull
  public final TextView textDeveloper;

  @NonNull
  public final TextView textVersionApp;

  public SettingsBinding(@NonNull ScrollView rootView, @NonNull Button buttonRemoveAds,
      @NonNull Button buttonTpLicenses, @NonNull LinearLayout layoutDeveloper,
      @NonNull LinearLayout layoutRemovedAds, @NonNull LinearLayout layoutVersionApp,
      @NonNull Spinner spinnerTab, @NonNull SwitchMaterial switchDarkMode,
      @NonNull SwitchMaterial switchShowTrainsHaveGone, @NonNull TextView textDeveloper,
      @NonNull TextView textVersionApp) {
    this.rootView = rootView;
    this.buttonRemoveAds = buttonRemoveAds;
    this.buttonTpLicenses = buttonTpLicenses;
    this.layoutDeveloper = layoutDeveloper;
    this.layoutRemovedAds = layoutRemovedAds;
    this.layoutVersionApp = layoutVersionApp;
    this.spinnerTab = spinnerTab;
    this.switchDarkMode = switchDarkMode;
    this.switchShowTrainsHaveGone = switchShowTrainsHaveGone;
    this.textDeveloper = textDeveloper;
    this.textVersionApp = textVersionApp;
  }

  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the view itself. Attaching is done by addView below, so bind
    // always receives the inflated root rather than the parent. An attachToParent of true needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.activity_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first view that could not be found.
    int id;
    missingId: {
      // Lookups run in this order. A layout missing both buttons reports only button_remove_ads,
      // since the search stops at the first gap.
      id = R.id.button_remove_ads;
      Button buttonRemoveAds = (Button) ViewLookup.findChildView(rootView, id);
      if (buttonRemoveAds == null) {
        break missingId;
      }

      id = R.id.button_tp_licenses;
      Button buttonTpLicenses = (Button) ViewLookup.findChildView(rootView, id);
      if (buttonTpLicenses == null) {
        break missingId;
      }

      id = R.id.layout_developer;
      LinearLayout layoutDeveloper = (LinearLayout) ViewLookup.findChildView(rootView, id);
      if (layoutDeveloper == null) {
        break missingId;
      }

      id = R.id.layout_removed_ads;
      LinearLayout layoutRemovedAds = (LinearLayout) ViewLookup.findChildView(rootView, id);
      if (layoutRemovedAds == null) {
        break missingId;
      }

      id = R.id.layout_version_app;
      LinearLayout layoutVersionApp = (LinearLayout) ViewLookup.findChildView(rootView, id);
      if (layoutVersionApp == null) {
        break missingId;
      }

      id = R.id.spinner_tab;
      Spinner spinnerTab = (Spinner) ViewLookup.findChildView(rootView, id);
      if (spinnerTab == null) {
        break missingId;
      }

      id = R.id.switch_dark_mode;
      SwitchMaterial switchDarkMode = (SwitchMaterial) ViewLookup.findChildView(rootView, id);
      if (switchDarkMode == null) {
        break missingId;
      }

      // Both switches are cast to SwitchMaterial, so the layout must declare them as that class or
      // a subclass, or the cast throws.
      id = R.id.switch_show_trains_have_gone;
      SwitchMaterial switchShowTrainsHaveGone =
          (SwitchMaterial) ViewLookup.findChildView(rootView, id);
      if (switchShowTrainsHaveGone == null) {
        break missingId;
      }

      id = R.id.text_developer;
      TextView textDeveloper = (TextView) ViewLookup.findChildView(rootView, id);
      if (textDeveloper == null) {
        break missingId;
      }

      id = R.id.text_version_app;
      TextView textVersionApp = (TextView) ViewLookup.findChildView(rootView, id);
      if (textVersionApp == null) {
        break missingId;
      }

      // The root is cast to ScrollView only after all ten lookups succeed. A root of another type
      // fails here with ClassCastException instead of the missing-view message.
      return new SettingsBinding((ScrollView) rootView, buttonRemoveAds, buttonTpLicenses,
          layoutDeveloper, layoutRemovedAds, layoutVersionApp, spinnerTab, switchDarkMode,
          switchShowTrainsHaveGone, textDeveloper, textVersionApp);
    }
    // getResourceName turns the integer ID into a readable resource name, such as one ending in
    // spinner_tab when the spinner lookup failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
