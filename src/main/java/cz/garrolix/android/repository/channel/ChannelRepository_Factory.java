/*
 * Creates ChannelRepository instances by fetching an IpChannelRepository, ChannelPositions,
 * ProfileInfo and Api from their providers and passing them, in that order, to the repository
 * constructor. get goes through the static newInstance, which can also be called without
 * providers, and create is a static shorthand for the constructor.
 */
package cz.garrolix.android.repository.channel;

import cz.garrolix.android.repository.profile.ProfileInfo;
import cz.garrolix.androidapi.Api;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ChannelRepository_Factory implements Factory<ChannelRepository> {
  private final Provider<IpChannelRepository> ipChannelRepositoryProvider;

  private final Provider<ChannelPositions> channelPositionsProvider;

  private final Provider<ProfileInfo> profileInfoProvider;

  private final Provider<Api> apiProvider;

  public ChannelRepository_Factory(Provider<IpChannelRepository> ipChannelRepositoryProvider,
      Provider<ChannelPositions> channelPositionsProvider, Provider<ProfileInfo> profileInfoProvider,
      Provider<Api> apiProvider) {
    this.ipChannelRepositoryProvider = ipChannelRepositoryProvider;
    this.channelPositionsProvider = channelPositionsProvider;
    this.profileInfoProvider = profileInfoProvider;
    this.apiProvider = apiProvider;
  }

  @Override
  public ChannelRepository get() {
    // Each call asks all four providers again and builds a new ChannelRepository, so if one
    // repository is shared across the app, that sharing comes from outside this class.
    return newInstance(ipChannelRepositoryProvider.get(), channelPositionsProvider.get(), profileInfoProvider.get(), apiProvider.get());
  }

  public static ChannelRepository_Factory create(
      Provider<IpChannelRepository> ipChannelRepositoryProvider,
      Provider<ChannelPositions> channelPositionsProvider,
      Provider<ProfileInfo> profileInfoProvider, Provider<Api> apiProvider) {
    return new ChannelRepository_Factory(ipChannelRepositoryProvider, channelPositionsProvider, profileInfoProvider, apiProvider);
  }

  public static ChannelRepository newInstance(IpChannelRepository ipChannelRepository,
      ChannelPositions channelPositions, ProfileInfo profileInfo, Api api) {
    return new ChannelRepository(ipChannelRepository, channelPositions, profileInfo, api);
  }
}
