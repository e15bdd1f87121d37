package cz.garrolix.android.databinding;

import android.view.View;

/**
 * The detail_button layout. No code reads a view of it, so the binding holds only its root.
 */
public abstract class DetailButtonBinding extends NoVariableBinding {
  protected DetailButtonBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }
}
