/*
 * Wraps an already inflated right_sheet_menu tree. bind finds the required RecyclerView child and
 * stores the FrameLayout root twice, as rootView and as rightSheetMenuRoot, so both fields are the
 * same object. There is no inflate method, so callers inflate the layout themselves.
 */
package cz.garrolix.android.databinding;

import android.view.View;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import cz.garrolix.android.R;

/**
 * Holds typed references to the views of the right_sheet_menu layout.
 */
public final class RightSheetMenuBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout rightSheetMenuRoot;

  @NonNull
  public final RecyclerView rightSheetMenuList;

  private RightSheetMenuBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout rightSheetMenuRoot, @NonNull RecyclerView rightSheetMenuList) {
    this.rootView = rootView;
    this.rightSheetMenuRoot = rightSheetMenuRoot;
    this.rightSheetMenuList = rightSheetMenuList;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RightSheetMenuBinding bind(@NonNull View rootView) {
    int id;
    // id is set before the lookup, so a missing list is reported by its resource name, for example
    // one ending in "id/rightSheetMenuList".
    missingId: {
      id = R.id.rightSheetMenuList;
      RecyclerView rightSheetMenuList = ViewBindings.findChildViewById(rootView, id);
      if (rightSheetMenuList == null) {
        break missingId;
      }

      // The root is cast to FrameLayout twice; a root of any other type fails here with a
      // ClassCastException.
      return new RightSheetMenuBinding((FrameLayout) rootView, (FrameLayout) rootView, rightSheetMenuList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
