package cz.garrolix.android.databinding;

import android.view.View;

/**
 * The shadow_overlay layout. No code reads a view of it, so the binding holds only its root.
 */
public abstract class ShadowOverlayBinding extends NoVariableBinding {
  protected ShadowOverlayBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }
}
