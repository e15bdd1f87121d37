package cz.garrolix.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cz.garrolix.android.R;

/**
 * The views of the bottom_sheet_options layout (a bottom sheet listing actions).
 */
public final class BottomSheetOptionsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView bottomSheetOptionsList;

  @NonNull
  public final LinearLayout bottomSheetOptionsRoot;

  private BottomSheetOptionsBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView bottomSheetOptionsList, @NonNull LinearLayout bottomSheetOptionsRoot) {
    this.rootView = rootView;
    this.bottomSheetOptionsList = bottomSheetOptionsList;
    this.bottomSheetOptionsRoot = bottomSheetOptionsRoot;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomSheetOptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.bottom_sheet_options, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomSheetOptionsBinding bind(@NonNull View rootView) {
    RecyclerView list = ViewBindings.findChildViewById(rootView, R.id.bottom_sheet_options_list);
    if (list == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(R.id.bottom_sheet_options_list)));
    }
    LinearLayout sheetRoot = (LinearLayout) rootView;
    return new BottomSheetOptionsBinding(sheetRoot, list, sheetRoot);
  }
}
