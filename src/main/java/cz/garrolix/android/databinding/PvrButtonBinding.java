package cz.garrolix.android.databinding;

import android.view.View;

/**
 * The pvr_button layout. No code reads a view of it, so the binding holds only its root.
 */
public abstract class PvrButtonBinding extends NoVariableBinding {
  protected PvrButtonBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }
}
