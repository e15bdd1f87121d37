/*
 * Produces DetailRootViewModel instances from seven dependencies: a content repository,
 * notification helpers, time and string sources, the main bus and a shadow overlay helper. The
 * injection graph obtains the factory through create. Each get then fetches one value from every
 * provider in constructor order and passes them to newInstance, which calls the view model
 * constructor. newInstance can also be called directly with values that are already built,
 * bypassing the providers.
 */
package cz.garrolix.android.screens.detail;

import cz.garrolix.android.common.time.TimeInfo;
import cz.garrolix.android.common.translations.StringProvider;
import cz.garrolix.android.mobile.core.util.MainRxBus;
import cz.garrolix.android.repository.ContentRepository;
import cz.garrolix.android.screens.detail_old.ShadowOverlayUtils;
import cz.garrolix.android.util.NotificationPermissionUtil;
import cz.garrolix.android.util.NotificationUtils;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DetailRootViewModel_Factory implements Factory<DetailRootViewModel> {
  private final Provider<ContentRepository> contentRepositoryProvider;

  private final Provider<NotificationUtils> notificationUtilsProvider;

  private final Provider<MainRxBus> mainRxBusProvider;

  private final Provider<TimeInfo> timeInfoProvider;

  /**
   * The provider is typed by the full generic NotificationPermissionUtil<DetailNotification>, and
   * Dagger matches bindings on that full type. A binding for another type argument or for the raw
   * type does not satisfy it.
   */
  private final Provider<NotificationPermissionUtil<DetailNotification>> notificationPermissionUtilProvider;

  private final Provider<StringProvider> stringProvider;

  private final Provider<ShadowOverlayUtils> shadowOverlayUtilsProvider;

  public DetailRootViewModel_Factory(Provider<ContentRepository> contentRepositoryProvider,
      Provider<NotificationUtils> notificationUtilsProvider,
      Provider<MainRxBus> mainRxBusProvider, Provider<TimeInfo> timeInfoProvider,
      Provider<NotificationPermissionUtil<DetailNotification>> notificationPermissionUtilProvider,
      Provider<StringProvider> stringProvider,
      Provider<ShadowOverlayUtils> shadowOverlayUtilsProvider) {
    this.contentRepositoryProvider = contentRepositoryProvider;
    this.notificationUtilsProvider = notificationUtilsProvider;
    this.mainRxBusProvider = mainRxBusProvider;
    this.timeInfoProvider = timeInfoProvider;
    this.notificationPermissionUtilProvider = notificationPermissionUtilProvider;
    this.stringProvider = stringProvider;
    this.shadowOverlayUtilsProvider = shadowOverlayUtilsProvider;
  }

  @Override
  public DetailRootViewModel get() {
    // The seven get calls run left to right in the same order as the newInstance parameters. A
    // provider that throws stops the later ones, and nothing is kept between calls, so each view
    // model receives whatever its providers return at that moment.
    return newInstance(contentRepositoryProvider.get(), notificationUtilsProvider.get(), mainRxBusProvider.get(), timeInfoProvider.get(), notificationPermissionUtilProvider.get(), stringProvider.get(), shadowOverlayUtilsProvider.get());
  }

  public static DetailRootViewModel_Factory create(
      Provider<ContentRepository> contentRepositoryProvider,
      Provider<NotificationUtils> notificationUtilsProvider,
      Provider<MainRxBus> mainRxBusProvider, Provider<TimeInfo> timeInfoProvider,
      Provider<NotificationPermissionUtil<DetailNotification>> notificationPermissionUtilProvider,
      Provider<StringProvider> stringProvider,
      Provider<ShadowOverlayUtils> shadowOverlayUtilsProvider) {
    return new DetailRootViewModel_Factory(contentRepositoryProvider, notificationUtilsProvider, mainRxBusProvider, timeInfoProvider, notificationPermissionUtilProvider, stringProvider, shadowOverlayUtilsProvider);
  }

  public static DetailRootViewModel newInstance(ContentRepository contentRepository,
      NotificationUtils notificationUtils, MainRxBus mainRxBus, TimeInfo timeInfo,
      NotificationPermissionUtil<DetailNotification> notificationPermissionUtil,
      StringProvider stringProvider, ShadowOverlayUtils shadowOverlayUtils) {
    // The call is positional, so get, newInstance and the view model constructor must all list the
    // seven dependencies in the same order.
    return new DetailRootViewModel(contentRepository, notificationUtils, mainRxBus, timeInfo, notificationPermissionUtil, stringProvider, shadowOverlayUtils);
  }
}
