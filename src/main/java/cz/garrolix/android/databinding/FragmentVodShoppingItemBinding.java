/*
 * Binds the VOD shopping item fragment layout to typed fields for the buy button, pager, progress
 * bar and tab strip. inflate creates the tree and delegates to bind, which resolves each id in
 * order and builds the holder only when all four are present. Otherwise it throws
 * NullPointerException with the first missing resource name.
 */
package cz.garrolix.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import cz.garrolix.android.R;

public final class FragmentVodShoppingItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ExtendedFloatingActionButton buyButton;

  @NonNull
  public final ViewPager pager;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TabLayout viewPagerTab;

  /**
   * Only bind calls this, after confirming that every child is non-null.
   */
  private FragmentVodShoppingItemBinding(@NonNull FrameLayout rootView,
      @NonNull ExtendedFloatingActionButton buyButton, @NonNull ViewPager pager,
      @NonNull ProgressBar progressBar, @NonNull TabLayout viewPagerTab) {
    this.rootView = rootView;
    this.buyButton = buyButton;
    this.pager = pager;
    this.progressBar = progressBar;
    this.viewPagerTab = viewPagerTab;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentVodShoppingItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut for inflating with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentVodShoppingItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation passes false so that the inflated view, not the parent, is returned. Attaching is
    // done separately with addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_vod_shopping_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentVodShoppingItemBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the id that was not found.
    int id;
    // A missing view breaks out of this labeled block. The code after it reports whichever id was
    // assigned last.
    missingId: {
      id = R.id.buy_button;
      ExtendedFloatingActionButton buyButton = ViewBindings.findChildViewById(rootView, id);
      if (buyButton == null) {
        break missingId;
      }

      id = R.id.pager;
      ViewPager pager = ViewBindings.findChildViewById(rootView, id);
      if (pager == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.view_pager_tab;
      TabLayout viewPagerTab = ViewBindings.findChildViewById(rootView, id);
      if (viewPagerTab == null) {
        break missingId;
      }

      // The cast requires the layout root to be a FrameLayout.
      return new FragmentVodShoppingItemBinding((FrameLayout) rootView, buyButton, pager,
          progressBar, viewPagerTab);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
