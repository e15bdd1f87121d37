/*
 * Builds the navigation action from the message list to the message detail, carrying the message
 * as a Parcelable argument.
 */
package cz.garrolix.android.screens.marketing_messages.list;

import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;
import cz.garrolix.android.R;
import cz.garrolix.android.entities.marketing_messages.MarketingMessage;

/**
 * The actions of marketingMessagesListFragment in the marketing messages nav graph.
 */
public final class MarketingMessagesListFragmentDirections {
  /**
   * The class has only static methods and is never instantiated.
   */
  private MarketingMessagesListFragmentDirections() {
  }

  @NonNull
  public static NavDirections actionMarketingMessagesListFragmentToMarketingMessagesDetailFragment(
      @NonNull MarketingMessage message) {
    // The action object holds the message until the navigation component asks for its arguments.
    return new ActionToDetail(message);
  }

  private static final class ActionToDetail implements NavDirections {
    private final MarketingMessage message;

    ActionToDetail(MarketingMessage message) {
      this.message = message;
    }

    @Override
    public int getActionId() {
      return R.id.action_marketingMessagesListFragment_to_marketingMessagesDetailFragment;
    }

    @NonNull
    @Override
    public Bundle getArguments() {
      Bundle bundle = new Bundle();
      // The key "message" is the one MarketingMessagesDetailFragment reads back with
      // BundleCompat.getParcelable.
      bundle.putParcelable("message", message);
      return bundle;
    }
  }
}
