package cz.garrolix.android.databinding;

import android.view.View;

/**
 * The fragment_event_detail_select_season layout. No code reads a view of it, so the binding holds only its root.
 */
public abstract class FragmentEventDetailSelectSeasonBinding extends NoVariableBinding {
  protected FragmentEventDetailSelectSeasonBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }
}
