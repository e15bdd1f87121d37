package cz.garrolix.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import cz.garrolix.android.R;

/**
 * The views of the detail_primary_button layout (one big detail button).
 */
public abstract class DetailPrimaryButtonBinding extends ViewDataBinding {
  @NonNull public final cz.garrolix.android.screens.detail.buttons.DetailBigButtonView button;

  protected DetailPrimaryButtonBinding(Object _bindingComponent, View _root, int _localFieldCount,
      cz.garrolix.android.screens.detail.buttons.DetailBigButtonView button) {
    super(_bindingComponent, _root, _localFieldCount);
    this.button = button;
  }

  @NonNull
  public static DetailPrimaryButtonBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    View view = inflater.inflate(R.layout.detail_primary_button, root, false);
    if (attachToRoot && root != null) {
      root.addView(view);
    }
    return bind(view);
  }

  @NonNull
  public static DetailPrimaryButtonBinding bind(@NonNull View view) {
    return new DetailPrimaryButtonBindingImpl(null, view);
  }
}
