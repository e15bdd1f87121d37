/*
 * Wraps the rate-app sheet: its FrameLayout root and the FragmentContainerView for its content.
 * bind confirms that the container exists and otherwise throws with the missing id's resource
 * name.
 */
package cz.garrolix.android.databinding;

import android.view.View;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import cz.garrolix.android.R;

/**
 * Holds typed references to the views of the bottom_sheet_rate_app layout.
 */
public final class BottomSheetRateAppBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Refers to the same object as rootView; bind passes the root for both.
   */
  @NonNull
  public final FrameLayout bottomSheetRateAppRoot;

  @NonNull
  public final FragmentContainerView bottomSheetRateAppContent;

  private BottomSheetRateAppBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout bottomSheetRateAppRoot, @NonNull FragmentContainerView bottomSheetRateAppContent) {
    this.rootView = rootView;
    this.bottomSheetRateAppRoot = bottomSheetRateAppRoot;
    this.bottomSheetRateAppContent = bottomSheetRateAppContent;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomSheetRateAppBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.bottomSheetRateAppContent;
      FragmentContainerView bottomSheetRateAppContent = ViewBindings.findChildViewById(rootView, id);
      if (bottomSheetRateAppContent == null) {
        break missingId;
      }

      // Both root fields receive the same view, cast to FrameLayout, and the cast throws for any
      // other type.
      return new BottomSheetRateAppBinding((FrameLayout) rootView, (FrameLayout) rootView, bottomSheetRateAppContent);
    }
    // Reached only after the break, with id still holding the container's id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
