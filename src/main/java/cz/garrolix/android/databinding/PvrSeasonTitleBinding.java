package cz.garrolix.android.databinding;

import android.view.View;

/**
 * The pvr_season_title layout. No code reads a view of it, so the binding holds only its root.
 */
public abstract class PvrSeasonTitleBinding extends NoVariableBinding {
  protected PvrSeasonTitleBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }
}
