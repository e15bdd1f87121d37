/*
 * Looks up every detail-screen view eagerly in the private constructor, so a binding exists only
 * when all eleven ids resolve. Plain views come from find, while the bottom sheet and info card
 * are wrapped by their own bind methods. inflate creates the tree unattached and calls bind, which
 * casts the root to CoordinatorLayout and runs the constructor.
 */
package cz.garrolix.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import cz.garrolix.android.R;

/**
 * The views of the fragment_detail layout (the content detail: backdrop, card, buttons, episodes
 * and similar shows, and the sheet of an episode's actions).
 */
public final class FragmentDetailBinding implements ViewBinding {
  @NonNull private final CoordinatorLayout rootView;
  @NonNull public final ImageView backdrop;
  @NonNull public final BottomSheetOptionsBinding bottomSheetOptions;
  @NonNull public final DetailCardInfoBinding cardInfo;
  @NonNull public final TextView description;
  @NonNull public final RecyclerView listData;
  @NonNull public final RecyclerView primaryButtonsContainer;
  @NonNull public final View scrim;
  @NonNull public final View seasonBackground;
  @NonNull public final View seasonContainer;
  @NonNull public final TextView seasonName;
  @NonNull public final RecyclerView secondaryButtonsContainer;

  private FragmentDetailBinding(@NonNull CoordinatorLayout rootView) {
    this.rootView = rootView;
    backdrop = find(rootView, R.id.backdrop);
    // The included sheet's view is found by id first, and only then passed to
    // BottomSheetOptionsBinding.bind; the same two steps apply to card_info below.
    bottomSheetOptions = BottomSheetOptionsBinding.bind(find(rootView, R.id.bottom_sheet_options));
    cardInfo = DetailCardInfoBinding.bind(find(rootView, R.id.card_info));
    description = find(rootView, R.id.description);
    listData = find(rootView, R.id.list_data);
    primaryButtonsContainer = find(rootView, R.id.primary_buttons_container);
    scrim = find(rootView, R.id.scrim);
    seasonBackground = find(rootView, R.id.season_background);
    seasonContainer = find(rootView, R.id.season_container);
    seasonName = find(rootView, R.id.season_name);
    secondaryButtonsContainer = find(rootView, R.id.secondary_buttons_container);
  }

  /**
   * T is inferred from the field being assigned, so a view of the wrong type fails with
   * ClassCastException at that assignment, not inside find. A missing id throws
   * NullPointerException with its resource name. View.findViewById also matches root itself.
   */
  private static <T extends View> T find(View root, int id) {
    T view = root.findViewById(id);
    if (view == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(id)));
    }
    return view;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_detail, parent, false);
    // As in the other bindings, a null parent with attachToParent true makes addView throw
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDetailBinding bind(@NonNull View rootView) {
    // A root that is not a CoordinatorLayout fails this cast before any view is looked up.
    return new FragmentDetailBinding((CoordinatorLayout) rootView);
  }
}
