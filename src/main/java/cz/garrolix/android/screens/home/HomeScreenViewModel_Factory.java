/*
 * Builds a HomeScreenViewModel from fifteen dependencies: an application Context, the content,
 * user and PVR repositories, the main bus and a PIN bus, session, preferences, account and time
 * information, PIN info, a marketing message action reporter, an invalidation service, a factory
 * for ContentCategoryPager and a string provider. The graph makes one factory through create and
 * calls get each time a view model is needed. get reads every provider once and passes the values
 * by position to newInstance, which calls the constructor. The fields, constructor, create, get
 * and newInstance all keep the same fifteen-item order.
 */
package cz.garrolix.android.screens.home;

import android.content.Context;

import cz.garrolix.android.auth.AccountInfo;
import cz.garrolix.android.collector.reporter.MarketingMessageActionReporter;
import cz.garrolix.android.common.time.TimeInfo;
import cz.garrolix.android.common.translations.StringProvider;
import cz.garrolix.android.common.util.PinBus;
import cz.garrolix.android.common.util.PinInfo;
import cz.garrolix.android.mobile.core.entity.SessionData;
import cz.garrolix.android.mobile.core.util.MainRxBus;
import cz.garrolix.android.repository.ContentRepository;
import cz.garrolix.android.repository.PvrRepository;
import cz.garrolix.android.repository.UserRepository;
import cz.garrolix.android.repository.paging.ContentCategoryPager;
import cz.garrolix.android.repository.preferences.Preferences;
import cz.garrolix.android.repository.service.InvalidationService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class HomeScreenViewModel_Factory implements Factory<HomeScreenViewModel> {
  /**
   * The Context is requested like any other binding, so the graph needs a Context binding, and the
   * view model receives it as its first constructor argument.
   */
  private final Provider<Context> appContextProvider;

  private final Provider<ContentRepository> contentRepositoryProvider;

  private final Provider<MainRxBus> mainRxBusProvider;

  private final Provider<PinBus> pinBusProvider;

  private final Provider<SessionData> sessionDataProvider;

  private final Provider<Preferences> preferencesProvider;

  private final Provider<TimeInfo> timeInfoProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<PinInfo> pinInfoProvider;

  private final Provider<PvrRepository> pvrRepositoryProvider;

  private final Provider<AccountInfo> accountInfoProvider;

  private final Provider<MarketingMessageActionReporter> marketingMessageActionReporterProvider;

  private final Provider<InvalidationService> invalidationServiceProvider;

  /**
   * This supplies the nested ContentCategoryPager.Factory type rather than a ContentCategoryPager,
   * so the graph needs a binding for that nested type.
   */
  private final Provider<ContentCategoryPager.Factory> contentCategoryPagerFactoryProvider;

  /**
   * Although it is named stringProvider and not stringProviderProvider, this field holds a
   * javax.inject Provider like every other field here, and the StringProvider value comes from its
   * get call.
   */
  private final Provider<StringProvider> stringProvider;

  public HomeScreenViewModel_Factory(Provider<Context> appContextProvider,
      Provider<ContentRepository> contentRepositoryProvider,
      Provider<MainRxBus> mainRxBusProvider, Provider<PinBus> pinBusProvider,
      Provider<SessionData> sessionDataProvider, Provider<Preferences> preferencesProvider,
      Provider<TimeInfo> timeInfoProvider, Provider<UserRepository> userRepositoryProvider,
      Provider<PinInfo> pinInfoProvider, Provider<PvrRepository> pvrRepositoryProvider,
      Provider<AccountInfo> accountInfoProvider,
      Provider<MarketingMessageActionReporter> marketingMessageActionReporterProvider,
      Provider<InvalidationService> invalidationServiceProvider,
      Provider<ContentCategoryPager.Factory> contentCategoryPagerFactoryProvider,
      Provider<StringProvider> stringProvider) {
    this.appContextProvider = appContextProvider;
    this.contentRepositoryProvider = contentRepositoryProvider;
    this.mainRxBusProvider = mainRxBusProvider;
    this.pinBusProvider = pinBusProvider;
    this.sessionDataProvider = sessionDataProvider;
    this.preferencesProvider = preferencesProvider;
    this.timeInfoProvider = timeInfoProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.pinInfoProvider = pinInfoProvider;
    this.pvrRepositoryProvider = pvrRepositoryProvider;
    this.accountInfoProvider = accountInfoProvider;
    this.marketingMessageActionReporterProvider = marketingMessageActionReporterProvider;
    this.invalidationServiceProvider = invalidationServiceProvider;
    this.contentCategoryPagerFactoryProvider = contentCategoryPagerFactoryProvider;
    this.stringProvider = stringProvider;
  }

  @Override
  public HomeScreenViewModel get() {
    // The fifteen get calls run left to right in parameter order, and a provider that throws stops
    // the rest. Each call looks up every dependency again, so whether two view models share one
    // depends only on the providers.
    return newInstance(appContextProvider.get(), contentRepositoryProvider.get(), mainRxBusProvider.get(), pinBusProvider.get(), sessionDataProvider.get(), preferencesProvider.get(), timeInfoProvider.get(), userRepositoryProvider.get(), pinInfoProvider.get(), pvrRepositoryProvider.get(), accountInfoProvider.get(), marketingMessageActionReporterProvider.get(), invalidationServiceProvider.get(), contentCategoryPagerFactoryProvider.get(), stringProvider.get());
  }

  public static HomeScreenViewModel_Factory create(Provider<Context> appContextProvider,
      Provider<ContentRepository> contentRepositoryProvider,
      Provider<MainRxBus> mainRxBusProvider, Provider<PinBus> pinBusProvider,
      Provider<SessionData> sessionDataProvider, Provider<Preferences> preferencesProvider,
      Provider<TimeInfo> timeInfoProvider, Provider<UserRepository> userRepositoryProvider,
      Provider<PinInfo> pinInfoProvider, Provider<PvrRepository> pvrRepositoryProvider,
      Provider<AccountInfo> accountInfoProvider,
      Provider<MarketingMessageActionReporter> marketingMessageActionReporterProvider,
      Provider<InvalidationService> invalidationServiceProvider,
      Provider<ContentCategoryPager.Factory> contentCategoryPagerFactoryProvider,
      Provider<StringProvider> stringProvider) {
    // create only wraps the constructor and calls no provider. A binding that cannot yet produce a
    // value therefore does not fail here, only later when get runs.
    return new HomeScreenViewModel_Factory(appContextProvider, contentRepositoryProvider, mainRxBusProvider, pinBusProvider, sessionDataProvider, preferencesProvider, timeInfoProvider, userRepositoryProvider, pinInfoProvider, pvrRepositoryProvider, accountInfoProvider, marketingMessageActionReporterProvider, invalidationServiceProvider, contentCategoryPagerFactoryProvider, stringProvider);
  }

  public static HomeScreenViewModel newInstance(Context appContext,
      ContentRepository contentRepository, MainRxBus mainRxBus, PinBus pinBus,
      SessionData sessionData, Preferences preferences, TimeInfo timeInfo,
      UserRepository userRepository, PinInfo pinInfo, PvrRepository pvrRepository,
      AccountInfo accountInfo, MarketingMessageActionReporter marketingMessageActionReporter,
      InvalidationService invalidationService,
      ContentCategoryPager.Factory contentCategoryPagerFactory, StringProvider stringProvider) {
    // Arguments are matched by position only. Reordering the view model constructor parameters
    // must be mirrored here, in get and in the field list. Because the declared types all differ,
    // most such slips show up as compile errors.
    return new HomeScreenViewModel(appContext, contentRepository, mainRxBus, pinBus, sessionData, preferences, timeInfo, userRepository, pinInfo, pvrRepository, accountInfo, marketingMessageActionReporter, invalidationService, contentCategoryPagerFactory, stringProvider);
  }
}
