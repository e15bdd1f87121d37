/*
 * Holds the marketing messages root: a FrameLayout wrapping one FragmentContainerView. inflate
 * builds the tree unattached and hands it to bind. bind requires that one container view and
 * throws NullPointerException naming its id if it is absent.
 */
package cz.garrolix.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import cz.garrolix.android.R;

/**
 * Holds typed references to the views of the fragment_marketing_messages_root layout.
 */
public final class FragmentMarketingMessagesRootBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FragmentContainerView marketingMessagesNavHostFragment;

  private FragmentMarketingMessagesRootBinding(@NonNull FrameLayout rootView, @NonNull FragmentContainerView marketingMessagesNavHostFragment) {
    this.rootView = rootView;
    this.marketingMessagesNavHostFragment = marketingMessagesNavHostFragment;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMarketingMessagesRootBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_marketing_messages_root, parent, false);
    // parent must be non-null when attachToParent is true, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMarketingMessagesRootBinding bind(@NonNull View rootView) {
    int id;
    // With a single lookup, the labelled block still sets id first, so the error path matches the
    // larger bindings.
    missingId: {
      id = R.id.marketingMessagesNavHostFragment;
      FragmentContainerView marketingMessagesNavHostFragment = ViewBindings.findChildViewById(rootView, id);
      if (marketingMessagesNavHostFragment == null) {
        break missingId;
      }

      // The root must be a FrameLayout, or this cast throws ClassCastException.
      return new FragmentMarketingMessagesRootBinding((FrameLayout) rootView, marketingMessagesNavHostFragment);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
