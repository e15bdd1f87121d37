/*
 * Builds NewEpgViewModel instances for Dagger from four Provider fields that are set once in the
 * constructor. Each get() call reads one EpgRepository, MainRxBus, ChannelRepository and
 * IpChannelRepository from those providers and hands them to the static newInstance, which makes
 * the only constructor call. create() builds the factory from the same four providers, and
 * newInstance() serves callers that already hold resolved dependencies.
 */
package cz.garrolix.android.screens.epg;

import cz.garrolix.android.mobile.core.util.MainRxBus;
import cz.garrolix.android.repository.EpgRepository;
import cz.garrolix.android.repository.channel.ChannelRepository;
import cz.garrolix.android.repository.channel.IpChannelRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class NewEpgViewModel_Factory implements Factory<NewEpgViewModel> {
  private final Provider<EpgRepository> epgRepositoryProvider;

  private final Provider<MainRxBus> mainRxBusProvider;

  private final Provider<ChannelRepository> channelRepositoryProvider;

  private final Provider<IpChannelRepository> ipChannelRepositoryProvider;

  public NewEpgViewModel_Factory(Provider<EpgRepository> epgRepositoryProvider,
      Provider<MainRxBus> mainRxBusProvider,
      Provider<ChannelRepository> channelRepositoryProvider,
      Provider<IpChannelRepository> ipChannelRepositoryProvider) {
    this.epgRepositoryProvider = epgRepositoryProvider;
    this.mainRxBusProvider = mainRxBusProvider;
    this.channelRepositoryProvider = channelRepositoryProvider;
    this.ipChannelRepositoryProvider = ipChannelRepositoryProvider;
  }

  @Override
  public NewEpgViewModel get() {
    // Every call reads the providers again and returns a new view model, so whether repositories
    // are shared between view models depends only on how their providers are scoped.
    return newInstance(epgRepositoryProvider.get(), mainRxBusProvider.get(), channelRepositoryProvider.get(), ipChannelRepositoryProvider.get());
  }

  public static NewEpgViewModel_Factory create(Provider<EpgRepository> epgRepositoryProvider,
      Provider<MainRxBus> mainRxBusProvider, Provider<ChannelRepository> channelRepositoryProvider,
      Provider<IpChannelRepository> ipChannelRepositoryProvider) {
    return new NewEpgViewModel_Factory(epgRepositoryProvider, mainRxBusProvider, channelRepositoryProvider, ipChannelRepositoryProvider);
  }

  public static NewEpgViewModel newInstance(EpgRepository epgRepository, MainRxBus mainRxBus,
      ChannelRepository channelRepository, IpChannelRepository ipChannelRepository) {
    return new NewEpgViewModel(epgRepository, mainRxBus, channelRepository, ipChannelRepository);
  }
}
