/*
 * Binds the fragment_pin_check_root layout, whose single element is a FragmentContainerView. No
 * child lookup is done: the root is stored twice, once as rootView and once as
 * pinCheckNavHostFragment, so both fields are the same object.
 */
package cz.garrolix.android.databinding;

import androidx.fragment.app.FragmentContainerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import cz.garrolix.android.R;

public final class FragmentPinCheckRootBinding implements ViewBinding {
  @NonNull
  private final FragmentContainerView rootView;

  @NonNull
  public final FragmentContainerView pinCheckNavHostFragment;

  private FragmentPinCheckRootBinding(@NonNull FragmentContainerView rootView, @NonNull FragmentContainerView pinCheckNavHostFragment) {
    this.rootView = rootView;
    this.pinCheckNavHostFragment = pinCheckNavHostFragment;
  }

  @Override
  @NonNull
  public FragmentContainerView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPinCheckRootBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached and then adds the view by hand, so parent must be non-null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_pin_check_root, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPinCheckRootBinding bind(@NonNull View rootView) {
    // The casts below accept null, so this check is what makes a null root fail at once instead of
    // giving a binding whose two fields are null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    return new FragmentPinCheckRootBinding((FragmentContainerView) rootView, (FragmentContainerView) rootView);
  }
}
