/*
 * Declares the binding for the detail_card_info layout with its info and title text views. bind
 * creates the Impl with no binding component.
 */
package cz.garrolix.android.databinding;

import android.view.View;

import androidx.annotation.NonNull;

/**
 * The views of the detail_card_info layout (title and facts of a detail).
 */
public abstract class DetailCardInfoBinding extends NoVariableBinding {
  @NonNull public final android.widget.TextView info;
  @NonNull public final android.widget.TextView title;

  protected DetailCardInfoBinding(Object _bindingComponent, View _root, int _localFieldCount,
      android.widget.TextView info,
      android.widget.TextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.info = info;
    this.title = title;
  }

  @NonNull
  public static DetailCardInfoBinding bind(@NonNull View view) {
    // The Impl maps the views from the given root, so the view must be the root of a
    // detail_card_info layout.
    return new DetailCardInfoBindingImpl(null, view);
  }
}
