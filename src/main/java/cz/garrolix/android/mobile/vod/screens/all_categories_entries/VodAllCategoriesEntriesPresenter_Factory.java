/*
 * Dagger factory for the presenter. It holds one provider for each constructor dependency. Each
 * call to get pulls a fresh value from all four providers and builds a new presenter through
 * newInstance. create wraps given providers in a factory.
 */
package cz.garrolix.android.mobile.vod.screens.all_categories_entries;

import cz.garrolix.android.common.util.PinInfo;
import cz.garrolix.android.entities.playable.PlayableFactory;
import cz.garrolix.android.mobile.core.util.MainRxBus;
import cz.garrolix.android.repository.VodRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class VodAllCategoriesEntriesPresenter_Factory implements Factory<VodAllCategoriesEntriesPresenter> {
  private final Provider<VodRepository> vodRepositoryProvider;

  private final Provider<MainRxBus> mainRxBusProvider;

  private final Provider<PinInfo> pinInfoProvider;

  private final Provider<PlayableFactory> playableFactoryProvider;

  public VodAllCategoriesEntriesPresenter_Factory(Provider<VodRepository> vodRepositoryProvider,
      Provider<MainRxBus> mainRxBusProvider, Provider<PinInfo> pinInfoProvider,
      Provider<PlayableFactory> playableFactoryProvider) {
    this.vodRepositoryProvider = vodRepositoryProvider;
    this.mainRxBusProvider = mainRxBusProvider;
    this.pinInfoProvider = pinInfoProvider;
    this.playableFactoryProvider = playableFactoryProvider;
  }

  @Override
  public VodAllCategoriesEntriesPresenter get() {
    // Arguments are passed in the constructor's order: repository, bus, PIN info, playable
    // factory.
    return newInstance(vodRepositoryProvider.get(), mainRxBusProvider.get(), pinInfoProvider.get(), playableFactoryProvider.get());
  }

  public static VodAllCategoriesEntriesPresenter_Factory create(
      Provider<VodRepository> vodRepositoryProvider, Provider<MainRxBus> mainRxBusProvider,
      Provider<PinInfo> pinInfoProvider, Provider<PlayableFactory> playableFactoryProvider) {
    return new VodAllCategoriesEntriesPresenter_Factory(vodRepositoryProvider, mainRxBusProvider, pinInfoProvider, playableFactoryProvider);
  }

  /**
   * Public entry point to the presenter's package-private constructor, which code outside this
   * package cannot call directly.
   */
  public static VodAllCategoriesEntriesPresenter newInstance(VodRepository vodRepository,
      MainRxBus mainRxBus, PinInfo pinInfo, PlayableFactory playableFactory) {
    return new VodAllCategoriesEntriesPresenter(vodRepository, mainRxBus, pinInfo, playableFactory);
  }
}
