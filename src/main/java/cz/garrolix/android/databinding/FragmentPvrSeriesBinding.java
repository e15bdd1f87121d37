/*
 * Keeps the LinearLayout root of fragment_pvr_series with its empty-state text, RecyclerView and
 * appcompat Toolbar. The constructor looks them up by id with findViewById, and inflate is the
 * only way to build an instance.
 */
package cz.garrolix.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import cz.garrolix.android.R;

/**
 * The views of the fragment_pvr_series layout (the episodes of a recorded series).
 */
public final class FragmentPvrSeriesBinding implements ViewBinding {
  @NonNull private final LinearLayout rootView;
  @NonNull public final TextView emptyView;
  @NonNull public final RecyclerView list;
  @NonNull public final Toolbar toolbar;

  private FragmentPvrSeriesBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
    this.emptyView = rootView.findViewById(R.id.emptyView);
    this.list = rootView.findViewById(R.id.list);
    this.toolbar = rootView.findViewById(R.id.toolbar);
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPvrSeriesBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_pvr_series, parent, attachToParent);
    // When attached, inflate returns parent, not the inflated view, so the view is read back as
    // parent's last child. For example, a parent with one child before has two after, and
    // getChildAt(2 - 1) is the new view. When not attached, the returned root is the view itself.
    return new FragmentPvrSeriesBinding((LinearLayout) (attachToParent ? parent.getChildAt(parent.getChildCount() - 1) : root));
  }
}
