/*
 * Gives the event detail root's loading overlay and progress bar as typed fields. inflate builds
 * the tree without attaching it and may add it to root. bind then wraps the view in
 * FragmentEventDetailRootBindingImpl, which finds the two views.
 */
package cz.garrolix.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cz.garrolix.android.R;

/**
 * The views of the fragment_event_detail_root layout (the event detail's navigation host under its loading overlay).
 */
public abstract class FragmentEventDetailRootBinding extends NoVariableBinding {
  @NonNull public final android.widget.FrameLayout loadingOverlay;
  @NonNull public final android.widget.ProgressBar progressBar;

  protected FragmentEventDetailRootBinding(Object _bindingComponent, View _root, int _localFieldCount,
      android.widget.FrameLayout loadingOverlay,
      android.widget.ProgressBar progressBar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.loadingOverlay = loadingOverlay;
    this.progressBar = progressBar;
  }

  @NonNull
  public static FragmentEventDetailRootBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    View view = inflater.inflate(R.layout.fragment_event_detail_root, root, false);
    // Only a non-null root is attached; with a null root and attachToRoot true, the binding of the
    // detached view is returned.
    if (attachToRoot && root != null) {
      root.addView(view);
    }
    return bind(view);
  }

  @NonNull
  public static FragmentEventDetailRootBinding bind(@NonNull View view) {
    // A null binding component is passed; the Impl resolves both views from the given view.
    return new FragmentEventDetailRootBindingImpl(null, view);
  }
}
