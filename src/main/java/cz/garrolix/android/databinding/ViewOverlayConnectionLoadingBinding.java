/*
 * Gives typed access to the offline overlay's root FrameLayout and its title TextView. bind casts
 * the given view to FrameLayout and looks up the title under it by id. getRoot returns the same
 * root.
 */
package cz.garrolix.android.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import cz.garrolix.android.R;

/**
 * Typed references to the views of the view_overlay_connection_loading layout (the offline
 * overlay).
 */
public final class ViewOverlayConnectionLoadingBinding implements ViewBinding {
  @NonNull
  public final FrameLayout disconnectedOverlayRoot;
  @NonNull
  public final TextView disconnectedOverlayTitle;

  private ViewOverlayConnectionLoadingBinding(@NonNull FrameLayout rootView, @NonNull TextView title) {
    this.disconnectedOverlayRoot = rootView;
    this.disconnectedOverlayTitle = title;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return disconnectedOverlayRoot;
  }

  @NonNull
  public static ViewOverlayConnectionLoadingBinding bind(@NonNull View rootView) {
    // findViewById checks the root itself and then its descendants, and takes the first view with
    // that id.
    return new ViewOverlayConnectionLoadingBinding((FrameLayout) rootView, rootView.findViewById(R.id.disconnectedOverlayTitle));
  }
}
