/*
 * Wraps the permission sheet: its FrameLayout root and the FragmentContainerView that holds the
 * sheet's content. bind checks that the container exists and throws, naming its id, when it does
 * not.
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
 * Holds typed references to the views of the bottom_sheet_permission layout.
 */
public final class BottomSheetPermissionBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Refers to the same view as rootView, as the constructor call in bind shows.
   */
  @NonNull
  public final FrameLayout bottomSheetPermissionRoot;

  @NonNull
  public final FragmentContainerView bottomSheetPermissionContent;

  private BottomSheetPermissionBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout bottomSheetPermissionRoot, @NonNull FragmentContainerView bottomSheetPermissionContent) {
    this.rootView = rootView;
    this.bottomSheetPermissionRoot = bottomSheetPermissionRoot;
    this.bottomSheetPermissionContent = bottomSheetPermissionContent;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomSheetPermissionBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The label makes a missing container fall through to the throw, with id naming it.
      id = R.id.bottomSheetPermissionContent;
      FragmentContainerView bottomSheetPermissionContent = ViewBindings.findChildViewById(rootView, id);
      if (bottomSheetPermissionContent == null) {
        break missingId;
      }

      // The root is passed twice, so getRoot() and bottomSheetPermissionRoot return the same
      // FrameLayout. A root of any other type throws ClassCastException.
      return new BottomSheetPermissionBinding((FrameLayout) rootView, (FrameLayout) rootView, bottomSheetPermissionContent);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
