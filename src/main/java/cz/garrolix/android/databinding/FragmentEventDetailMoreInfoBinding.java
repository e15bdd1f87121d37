package cz.garrolix.android.databinding;

import android.view.View;

/**
 * The fragment_event_detail_more_info layout. No code reads a view of it, so the binding holds only its root.
 */
public abstract class FragmentEventDetailMoreInfoBinding extends NoVariableBinding {
  protected FragmentEventDetailMoreInfoBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }
}
