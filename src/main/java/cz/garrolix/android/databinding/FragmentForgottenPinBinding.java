/*
 * Holds the forgotten PIN screen: cancel, title, label, list of methods and loading indicator,
 * under a CoordinatorLayout root. inflate builds the tree unattached and calls bind. bind fetches
 * each view by id in order and throws NullPointerException naming the first one missing.
 * snackBarRoot is not looked up, because it is the root itself.
 */
package cz.garrolix.android.databinding;

import android.widget.ProgressBar;
import android.widget.TextView;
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

public final class FragmentForgottenPinBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * The same object as rootView; bind takes it from the root instead of searching for it.
   */
  @NonNull
  public final CoordinatorLayout snackBarRoot;

  @NonNull
  public final TextView cancel;

  @NonNull
  public final TextView toolbarTitle;

  @NonNull
  public final TextView label1;

  @NonNull
  public final RecyclerView forgottenMethodsList;

  @NonNull
  public final ProgressBar loading;

  private FragmentForgottenPinBinding(@NonNull CoordinatorLayout rootView, @NonNull CoordinatorLayout snackBarRoot, @NonNull TextView cancel, @NonNull TextView toolbarTitle, @NonNull TextView label1, @NonNull RecyclerView forgottenMethodsList, @NonNull ProgressBar loading) {
    this.rootView = rootView;
    this.snackBarRoot = snackBarRoot;
    this.cancel = cancel;
    this.toolbarTitle = toolbarTitle;
    this.label1 = label1;
    this.forgottenMethodsList = forgottenMethodsList;
    this.loading = loading;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentForgottenPinBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_forgotten_pin, parent, false);
    // parent must be non-null when attachToParent is true, otherwise addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentForgottenPinBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each search, so after a break it still names the view that was not found.
    // For example, with cancel present and toolbarTitle absent, the message names toolbarTitle and
    // the later views are never searched.
    missingId: {
      // This cast runs before any lookup, so a root of another type fails with ClassCastException
      // rather than the missing-view error.
      CoordinatorLayout snackBarRoot = (CoordinatorLayout) rootView;

      id = R.id.cancel;
      TextView cancel = ViewBindings.findChildViewById(rootView, id);
      if (cancel == null) {
        break missingId;
      }

      id = R.id.toolbarTitle;
      TextView toolbarTitle = ViewBindings.findChildViewById(rootView, id);
      if (toolbarTitle == null) {
        break missingId;
      }

      id = R.id.label1;
      TextView label1 = ViewBindings.findChildViewById(rootView, id);
      if (label1 == null) {
        break missingId;
      }

      id = R.id.forgottenMethodsList;
      RecyclerView forgottenMethodsList = ViewBindings.findChildViewById(rootView, id);
      if (forgottenMethodsList == null) {
        break missingId;
      }

      id = R.id.loading;
      ProgressBar loading = ViewBindings.findChildViewById(rootView, id);
      if (loading == null) {
        break missingId;
      }

      // rootView is passed twice, as the root and as snackBarRoot.
      return new FragmentForgottenPinBinding((CoordinatorLayout) rootView, snackBarRoot, cancel, toolbarTitle, label1, forgottenMethodsList, loading);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
