/*
 * Builds a VodEntriesViewModel from a MainRxBus, a VodRepository, a PinInfo and a PlayableFactory,
 * each obtained through a javax.inject Provider. The injection graph gets one factory through
 * create or the constructor and calls get whenever it needs a view model. get takes one value from
 * every provider and passes them to newInstance, which calls the view model constructor. Code that
 * already holds the four values can call newInstance directly and skip the providers.
 */
package cz.garrolix.android.mobile.vod.viewmodels;

import cz.garrolix.android.common.util.PinInfo;
import cz.garrolix.android.entities.playable.PlayableFactory;
import cz.garrolix.android.mobile.core.util.MainRxBus;
import cz.garrolix.android.repository.VodRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class VodEntriesViewModel_Factory implements Factory<VodEntriesViewModel> {
  private final Provider<MainRxBus> mainRxBusProvider;

  private final Provider<VodRepository> vodRepositoryProvider;

  private final Provider<PinInfo> pinInfoProvider;

  private final Provider<PlayableFactory> playableFactoryProvider;

  public VodEntriesViewModel_Factory(Provider<MainRxBus> mainRxBusProvider,
      Provider<VodRepository> vodRepositoryProvider, Provider<PinInfo> pinInfoProvider,
      Provider<PlayableFactory> playableFactoryProvider) {
    this.mainRxBusProvider = mainRxBusProvider;
    this.vodRepositoryProvider = vodRepositoryProvider;
    this.pinInfoProvider = pinInfoProvider;
    this.playableFactoryProvider = playableFactoryProvider;
  }

  @Override
  public VodEntriesViewModel get() {
    // Java evaluates arguments left to right, so the providers are asked in constructor order, and
    // one that throws stops the later ones from being asked. Nothing is cached here, so whether
    // two view models share a repository depends on the providers.
    return newInstance(mainRxBusProvider.get(), vodRepositoryProvider.get(), pinInfoProvider.get(), playableFactoryProvider.get());
  }

  public static VodEntriesViewModel_Factory create(Provider<MainRxBus> mainRxBusProvider,
      Provider<VodRepository> vodRepositoryProvider, Provider<PinInfo> pinInfoProvider,
      Provider<PlayableFactory> playableFactoryProvider) {
    return new VodEntriesViewModel_Factory(mainRxBusProvider, vodRepositoryProvider, pinInfoProvider, playableFactoryProvider);
  }

  public static VodEntriesViewModel newInstance(MainRxBus mainRxBus, VodRepository vodRepository,
      PinInfo pinInfo, PlayableFactory playableFactory) {
    return new VodEntriesViewModel(mainRxBus, vodRepository, pinInfo, playableFactory);
  }
}
