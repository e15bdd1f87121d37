/*
 * Wraps an already inflated mobile_data_warning_pip_view tree. bind only casts the root to
 * LinearLayout and does no child lookups, and there is no inflate method, so the binding gives
 * access to the root alone.
 */
package cz.garrolix.android.databinding;

import android.view.View;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * The mobile_data_warning_pip_view layout: the mobile-data warning shown inside the
 * picture-in-picture window.
 */
public final class MobileDataWarningPipViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private MobileDataWarningPipViewBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MobileDataWarningPipViewBinding bind(@NonNull View rootView) {
    return new MobileDataWarningPipViewBinding((LinearLayout) rootView);
  }
}
