package cz.garrolix.android.databinding;

import android.view.View;

/**
 * The row_track layout. No code reads a view of it, so the binding holds only its root.
 */
public abstract class RowTrackBinding extends NoVariableBinding {
  protected RowTrackBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }
}
