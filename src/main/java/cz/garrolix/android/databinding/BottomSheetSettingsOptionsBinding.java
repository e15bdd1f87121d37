/*
 * Holds the settings options sheet's title and list. bind looks them up by id in that order and
 * throws, naming the first one missing.
 */
package cz.garrolix.android.databinding;

import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import cz.garrolix.android.R;

/**
 * The root is typed View, as the sheet's behaviour is held as BottomSheetBehavior<View>.
 */
public final class BottomSheetSettingsOptionsBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView title;

  @NonNull
  public final RecyclerView list;

  private BottomSheetSettingsOptionsBinding(@NonNull View rootView, @NonNull TextView title, @NonNull RecyclerView list) {
    this.rootView = rootView;
    this.title = title;
    this.list = list;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomSheetSettingsOptionsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The title is checked first, so when both views are missing, the error names the title.
      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.list;
      RecyclerView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      // The root is kept as any View; no cast is made, so any root type is accepted.
      return new BottomSheetSettingsOptionsBinding(rootView, title, list);
    }
    // getResourceName yields the full name of the id that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
