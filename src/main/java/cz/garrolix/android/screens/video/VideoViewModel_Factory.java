/*
 * Builds VideoViewModel instances for Dagger from eighteen providers, one for each constructor
 * argument. The constructor and create only store the providers. get() resolves every provider and
 * passes the values to newInstance, which is the only place that calls the VideoViewModel
 * constructor. newInstance can also be called directly with ready objects. No view model is
 * cached, so each get() call returns a new VideoViewModel, while its dependencies are shared or
 * new depending on how each provider is scoped.
 */
package cz.garrolix.android.screens.video;

import android.content.Context;

import cz.garrolix.android.ChromecastHandler;
import cz.garrolix.android.chromecast.player.ChromecastPlayer;
import cz.garrolix.android.common.media.DrmPlayerDecorator;
import cz.garrolix.android.common.media.controller.MediaController;
import cz.garrolix.android.common.media.loader.PlaybackLoader;
import cz.garrolix.android.common.media.queue.PlaybackQueue;
import cz.garrolix.android.common.time.TimeInfo;
import cz.garrolix.android.entities.playable.PlayableFactory;
import cz.garrolix.android.mobile.core.util.MainRxBus;
import cz.garrolix.android.repository.UserRepository;
import cz.garrolix.android.repository.preferences.Preferences;
import cz.garrolix.android.repository.service.PinLockManager;
import cz.garrolix.android.util.DeviceTypeUtil;
import cz.garrolix.android.utils.netinfo.NetInfo;
import cz.garrolix.android.vast.VastFreeSeek;
import cz.garrolix.android.vast.VastManager;
import cz.garrolix.android.vast.nielsen.NielsenCollector;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class VideoViewModel_Factory implements Factory<VideoViewModel> {
  /**
   * Supplies the Context that becomes the first constructor argument; which Context that is
   * depends on the binding that feeds this provider.
   */
  private final Provider<Context> appContextProvider;

  private final Provider<MainRxBus> mainRxBusProvider;

  private final Provider<Preferences> preferencesProvider;

  private final Provider<PlaybackLoader> playbackLoaderProvider;

  private final Provider<MediaController> mediaControllerProvider;

  private final Provider<ChromecastPlayer> chromecastPlayerProvider;

  /**
   * Yields a DrmPlayerDecorator.Factory, not a decorator, so the view model receives the factory
   * object itself.
   */
  private final Provider<DrmPlayerDecorator.Factory> drmPlayerDecoratorFactoryProvider;

  private final Provider<PlayableFactory> playableFactoryProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<NetInfo> netInfoProvider;

  private final Provider<DeviceTypeUtil> deviceTypeUtilProvider;

  private final Provider<ChromecastHandler> chromecastHandlerProvider;

  private final Provider<PinLockManager> pinLockManagerProvider;

  private final Provider<TimeInfo> timeInfoProvider;

  private final Provider<PlaybackQueue> playbackQueueProvider;

  private final Provider<VastManager> vastManagerProvider;

  private final Provider<VastFreeSeek> vastFreeSeekProvider;

  private final Provider<NielsenCollector> nielsenCollectorProvider;

  /**
   * Only stores the providers and calls no get(), so nothing is resolved or created until get() is
   * called, and building this factory has no side effects.
   */
  public VideoViewModel_Factory(Provider<Context> appContextProvider,
      Provider<MainRxBus> mainRxBusProvider, Provider<Preferences> preferencesProvider,
      Provider<PlaybackLoader> playbackLoaderProvider,
      Provider<MediaController> mediaControllerProvider,
      Provider<ChromecastPlayer> chromecastPlayerProvider,
      Provider<DrmPlayerDecorator.Factory> drmPlayerDecoratorFactoryProvider,
      Provider<PlayableFactory> playableFactoryProvider,
      Provider<UserRepository> userRepositoryProvider, Provider<NetInfo> netInfoProvider,
      Provider<DeviceTypeUtil> deviceTypeUtilProvider,
      Provider<ChromecastHandler> chromecastHandlerProvider,
      Provider<PinLockManager> pinLockManagerProvider, Provider<TimeInfo> timeInfoProvider,
      Provider<PlaybackQueue> playbackQueueProvider, Provider<VastManager> vastManagerProvider,
      Provider<VastFreeSeek> vastFreeSeekProvider,
      Provider<NielsenCollector> nielsenCollectorProvider) {
    this.appContextProvider = appContextProvider;
    this.mainRxBusProvider = mainRxBusProvider;
    this.preferencesProvider = preferencesProvider;
    this.playbackLoaderProvider = playbackLoaderProvider;
    this.mediaControllerProvider = mediaControllerProvider;
    this.chromecastPlayerProvider = chromecastPlayerProvider;
    this.drmPlayerDecoratorFactoryProvider = drmPlayerDecoratorFactoryProvider;
    this.playableFactoryProvider = playableFactoryProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.netInfoProvider = netInfoProvider;
    this.deviceTypeUtilProvider = deviceTypeUtilProvider;
    this.chromecastHandlerProvider = chromecastHandlerProvider;
    this.pinLockManagerProvider = pinLockManagerProvider;
    this.timeInfoProvider = timeInfoProvider;
    this.playbackQueueProvider = playbackQueueProvider;
    this.vastManagerProvider = vastManagerProvider;
    this.vastFreeSeekProvider = vastFreeSeekProvider;
    this.nielsenCollectorProvider = nielsenCollectorProvider;
  }

  @Override
  public VideoViewModel get() {
    // Java evaluates the arguments left to right, so the providers are queried in
    // constructor-parameter order. If one throws, the providers after it are never queried and no
    // view model is created.
    return newInstance(appContextProvider.get(), mainRxBusProvider.get(), preferencesProvider.get(), playbackLoaderProvider.get(), mediaControllerProvider.get(), chromecastPlayerProvider.get(), drmPlayerDecoratorFactoryProvider.get(), playableFactoryProvider.get(), userRepositoryProvider.get(), netInfoProvider.get(), deviceTypeUtilProvider.get(), chromecastHandlerProvider.get(), pinLockManagerProvider.get(), timeInfoProvider.get(), playbackQueueProvider.get(), vastManagerProvider.get(), vastFreeSeekProvider.get(), nielsenCollectorProvider.get());
  }

  /**
   * The eighteen provider types are all distinct, so passing arguments in the wrong position fails
   * to compile instead of wiring the wrong dependency.
   */
  public static VideoViewModel_Factory create(Provider<Context> appContextProvider,
      Provider<MainRxBus> mainRxBusProvider, Provider<Preferences> preferencesProvider,
      Provider<PlaybackLoader> playbackLoaderProvider,
      Provider<MediaController> mediaControllerProvider,
      Provider<ChromecastPlayer> chromecastPlayerProvider,
      Provider<DrmPlayerDecorator.Factory> drmPlayerDecoratorFactoryProvider,
      Provider<PlayableFactory> playableFactoryProvider,
      Provider<UserRepository> userRepositoryProvider, Provider<NetInfo> netInfoProvider,
      Provider<DeviceTypeUtil> deviceTypeUtilProvider,
      Provider<ChromecastHandler> chromecastHandlerProvider,
      Provider<PinLockManager> pinLockManagerProvider, Provider<TimeInfo> timeInfoProvider,
      Provider<PlaybackQueue> playbackQueueProvider, Provider<VastManager> vastManagerProvider,
      Provider<VastFreeSeek> vastFreeSeekProvider,
      Provider<NielsenCollector> nielsenCollectorProvider) {
    return new VideoViewModel_Factory(appContextProvider, mainRxBusProvider, preferencesProvider, playbackLoaderProvider, mediaControllerProvider, chromecastPlayerProvider, drmPlayerDecoratorFactoryProvider, playableFactoryProvider, userRepositoryProvider, netInfoProvider, deviceTypeUtilProvider, chromecastHandlerProvider, pinLockManagerProvider, timeInfoProvider, playbackQueueProvider, vastManagerProvider, vastFreeSeekProvider, nielsenCollectorProvider);
  }

  /**
   * Any change to VideoViewModel's constructor parameters must be matched here, in get(), in the
   * fields, the constructor and create, because every one of them lists the dependencies by
   * position.
   */
  public static VideoViewModel newInstance(Context appContext, MainRxBus mainRxBus,
      Preferences preferences, PlaybackLoader playbackLoader, MediaController mediaController,
      ChromecastPlayer chromecastPlayer, DrmPlayerDecorator.Factory drmPlayerDecoratorFactory,
      PlayableFactory playableFactory, UserRepository userRepository, NetInfo netInfo,
      DeviceTypeUtil deviceTypeUtil, ChromecastHandler chromecastHandler,
      PinLockManager pinLockManager, TimeInfo timeInfo, PlaybackQueue playbackQueue,
      VastManager vastManager, VastFreeSeek vastFreeSeek, NielsenCollector nielsenCollector) {
    // Arguments go through unchanged in the same order they arrive, with no null checks or
    // wrapping.
    return new VideoViewModel(appContext, mainRxBus, preferences, playbackLoader, mediaController, chromecastPlayer, drmPlayerDecoratorFactory, playableFactory, userRepository, netInfo, deviceTypeUtil, chromecastHandler, pinLockManager, timeInfo, playbackQueue, vastManager, vastFreeSeek, nielsenCollector);
  }
}
