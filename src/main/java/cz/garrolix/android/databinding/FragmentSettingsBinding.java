/*
 * Binds the fragment_settings layout. inflate builds the tree, and bind finds the toolbar, list,
 * scrim and bottomSheetOptions children. The last of these is turned into a nested
 * BottomSheetSettingsOptionsBinding, so callers reach the sheet's views through that binding. The
 * CoordinatorLayout root and the four handles are final and are set once by the private
 * constructor.
 */
package cz.garrolix.android.databinding;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import cz.garrolix.android.R;

public final class FragmentSettingsBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final RecyclerView list;

  @NonNull
  public final View scrim;

  /**
   * This is a binding for the included bottom-sheet layout, not a raw view; its own views are
   * reached through its fields.
   */
  @NonNull
  public final BottomSheetSettingsOptionsBinding bottomSheetOptions;

  private FragmentSettingsBinding(@NonNull CoordinatorLayout rootView, @NonNull Toolbar toolbar, @NonNull RecyclerView list, @NonNull View scrim, @NonNull BottomSheetSettingsOptionsBinding bottomSheetOptions) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.list = list;
    this.scrim = scrim;
    this.bottomSheetOptions = bottomSheetOptions;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated detached and added by hand when asked, so parent must be non-null if
    // attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSettingsBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in the order toolbar, list, scrim, bottomSheetOptions. id is set before each
    // one, so a break leaves id on the first missing view and the message names it.
    missingId: {
      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.list;
      RecyclerView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.scrim;
      View scrim = ViewBindings.findChildViewById(rootView, id);
      if (scrim == null) {
        break missingId;
      }

      id = R.id.bottomSheetOptions;
      View bottomSheetOptions = ViewBindings.findChildViewById(rootView, id);
      if (bottomSheetOptions == null) {
        break missingId;
      }
      // This runs only once the included view is known to exist. The nested bind gets that view as
      // its root, so its own lookups are made within that subtree.
      BottomSheetSettingsOptionsBinding binding_bottomSheetOptions = BottomSheetSettingsOptionsBinding.bind(bottomSheetOptions);

      return new FragmentSettingsBinding((CoordinatorLayout) rootView, toolbar, list, scrim, binding_bottomSheetOptions);
    }
    // The numeric id is turned into a resource name so the exception says which view the layout
    // lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
