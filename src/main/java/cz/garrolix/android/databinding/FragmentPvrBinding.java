/*
 * The two child views are found with findViewById in the constructor rather than by a separate
 * bind method, and their lookups are not checked. inflate is the only way to build an instance.
 */
package cz.garrolix.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import cz.garrolix.android.R;

/**
 * The views of the fragment_pvr layout (the recordings list).
 */
public final class FragmentPvrBinding implements ViewBinding {
  @NonNull private final FrameLayout rootView;
  @NonNull public final TextView emptyView;
  @NonNull public final RecyclerView list;

  private FragmentPvrBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
    this.emptyView = rootView.findViewById(R.id.emptyView);
    this.list = rootView.findViewById(R.id.list);
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPvrBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_pvr, parent, attachToParent);
    // With attachToParent true, inflate returns parent rather than the new view, so the new view
    // is taken as parent's last child. A parent that held two children holds three afterwards, and
    // index 3 - 1 = 2 is the new one.
    return new FragmentPvrBinding((FrameLayout) (attachToParent ? parent.getChildAt(parent.getChildCount() - 1) : root));
  }
}
