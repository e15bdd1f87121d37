/*
 * Declares the image and title handles of a vertical content row on top of NoVariableBinding,
 * which handles the dirty flag. Both inflate and bind end in the RowContentItemVerticalBindingImpl
 * constructor, which finds the two views.
 */
package cz.garrolix.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cz.garrolix.android.R;

/**
 * The views of the row_content_item_vertical layout (a poster with its title).
 */
public abstract class RowContentItemVerticalBinding extends NoVariableBinding {
  @NonNull public final android.widget.ImageView image;
  @NonNull public final android.widget.TextView title;

  protected RowContentItemVerticalBinding(Object _bindingComponent, View _root, int _localFieldCount,
      android.widget.ImageView image,
      android.widget.TextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.image = image;
    this.title = title;
  }

  @NonNull
  public static RowContentItemVerticalBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // Inflating with attach set to false returns the new view itself. It is added by hand only
    // when root is non-null, so a null root with attachToRoot true gives a detached view instead
    // of an exception.
    View view = inflater.inflate(R.layout.row_content_item_vertical, root, false);
    if (attachToRoot && root != null) {
      root.addView(view);
    }
    return bind(view);
  }

  @NonNull
  public static RowContentItemVerticalBinding bind(@NonNull View view) {
    // bind makes no checks of its own; the lookups happen in the Impl constructor.
    return new RowContentItemVerticalBindingImpl(null, view);
  }
}
