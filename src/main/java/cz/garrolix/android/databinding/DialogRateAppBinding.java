package cz.garrolix.android.databinding;

import android.view.View;

/**
 * The dialog_rate_app layout. No code reads a view of it, so the binding holds only its root.
 */
public abstract class DialogRateAppBinding extends NoVariableBinding {
  protected DialogRateAppBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }
}
