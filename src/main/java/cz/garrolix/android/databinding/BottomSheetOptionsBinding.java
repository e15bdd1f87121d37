/*
 * Wraps the options sheet: its FrameLayout root and the RecyclerView holding the options, found by
 * id when bind is called on the include's root.
 */
package cz.garrolix.android.databinding;

import android.view.View;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import cz.garrolix.android.R;

/**
 * Typed references to the views of the bottom_sheet_options layout (the action-buttons sheet).
 */
public final class BottomSheetOptionsBinding implements ViewBinding {
  @NonNull
  public final FrameLayout bottomSheetOptionsRoot;
  @NonNull
  public final RecyclerView bottomSheetOptionsList;

  private BottomSheetOptionsBinding(@NonNull FrameLayout rootView, @NonNull RecyclerView list) {
    this.bottomSheetOptionsRoot = rootView;
    this.bottomSheetOptionsList = list;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return bottomSheetOptionsRoot;
  }

  @NonNull
  public static BottomSheetOptionsBinding bind(@NonNull View rootView) {
    // The cast requires a FrameLayout root, and the list lookup is done once, here.
    return new BottomSheetOptionsBinding((FrameLayout) rootView, rootView.findViewById(R.id.bottomSheetOptionsList));
  }
}
