/*
 * Exposes the layout's single DetailBigButtonView as the button field. A subclass supplies the
 * view, and the rest of construction goes to NoVariableBinding.
 */
package cz.garrolix.android.databinding;

import android.view.View;

import androidx.annotation.NonNull;

/**
 * The views of the detail_primary_button layout (one big detail button).
 */
public abstract class DetailPrimaryButtonBinding extends NoVariableBinding {
  @NonNull public final cz.garrolix.android.screens.detail.buttons.DetailBigButtonView button;

  protected DetailPrimaryButtonBinding(Object _bindingComponent, View _root, int _localFieldCount,
      cz.garrolix.android.screens.detail.buttons.DetailBigButtonView button) {
    super(_bindingComponent, _root, _localFieldCount);
    this.button = button;
  }
}
