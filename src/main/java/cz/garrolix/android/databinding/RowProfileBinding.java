package cz.garrolix.android.databinding;

import android.view.View;

/**
 * The row_profile layout. No code reads a view of it, so the binding holds only its root.
 */
public abstract class RowProfileBinding extends NoVariableBinding {
  protected RowProfileBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }
}
