/*
 * Builds a MarketingMessagesScreen from a Long id taken from a provider, so unlike
 * MarketingMessagesScreenFactory, the id comes from the injection graph and a Long binding must
 * exist for it.
 */
package cz.garrolix.android.screenmanager.screens;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MarketingMessagesScreen_Factory implements Factory<MarketingMessagesScreen> {
  private final Provider<Long> idProvider;

  public MarketingMessagesScreen_Factory(Provider<Long> idProvider) {
    this.idProvider = idProvider;
  }

  @Override
  public MarketingMessagesScreen get() {
    return newInstance(idProvider.get());
  }

  public static MarketingMessagesScreen_Factory create(Provider<Long> idProvider) {
    return new MarketingMessagesScreen_Factory(idProvider);
  }

  public static MarketingMessagesScreen newInstance(Long id) {
    return new MarketingMessagesScreen(id);
  }
}
