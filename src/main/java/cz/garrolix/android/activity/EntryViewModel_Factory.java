/*
 * Builds EntryViewModel objects for Dagger from twelve dependencies. The constructor, or the
 * static create that wraps it, keeps one provider per dependency. get() then resolves each
 * provider once and passes the results to newInstance, which calls the EntryViewModel constructor.
 * Because newInstance takes plain values instead of providers, it can construct the view model
 * without any Dagger graph, for instance in tests. Nothing is cached here, so each get() call
 * builds a new view model.
 */
package cz.garrolix.android.activity;

import android.content.Context;

import cz.garrolix.android.auth.AccountInfo;
import cz.garrolix.android.formatsupport.FormatSupport;
import cz.garrolix.android.mobile.core.util.RestartWrapper;
import cz.garrolix.android.platform.PlatformCustomizations;
import cz.garrolix.android.repository.MiscRepository;
import cz.garrolix.android.repository.UserRepository;
import cz.garrolix.android.repository.app_config.AppUpdateCheckUtil;
import cz.garrolix.android.repository.fcm.FirebaseMessagingRepository;
import cz.garrolix.android.repository.preferences.Preferences;
import cz.garrolix.android.repository.profile.ProfileManager;
import cz.garrolix.androidapi.request.ApiSession;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * All of its state is the twelve final provider references set once in the constructor; nothing
 * changes between get() calls.
 */
public final class EntryViewModel_Factory implements Factory<EntryViewModel> {
  private final Provider<Context> appContextProvider;

  private final Provider<FormatSupport> formatSupportProvider;

  private final Provider<RestartWrapper> restartWrapperProvider;

  private final Provider<MiscRepository> miscRepositoryProvider;

  private final Provider<Preferences> preferencesProvider;

  private final Provider<ProfileManager> profileManagerProvider;

  private final Provider<AppUpdateCheckUtil> appUpdateCheckUtilProvider;

  private final Provider<ApiSession> apiSessionProvider;

  private final Provider<PlatformCustomizations> platformCustomizationsProvider;

  /**
   * Supplies the FirebaseMessagingRepository that newInstance receives as fcmRepository; the field
   * name and the type differ, so search by type when tracing this dependency.
   */
  private final Provider<FirebaseMessagingRepository> fcmRepositoryProvider;

  private final Provider<AccountInfo> accountInfoProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  public EntryViewModel_Factory(Provider<Context> appContextProvider,
      Provider<FormatSupport> formatSupportProvider,
      Provider<RestartWrapper> restartWrapperProvider,
      Provider<MiscRepository> miscRepositoryProvider,
      Provider<Preferences> preferencesProvider, Provider<ProfileManager> profileManagerProvider,
      Provider<AppUpdateCheckUtil> appUpdateCheckUtilProvider,
      Provider<ApiSession> apiSessionProvider,
      Provider<PlatformCustomizations> platformCustomizationsProvider,
      Provider<FirebaseMessagingRepository> fcmRepositoryProvider,
      Provider<AccountInfo> accountInfoProvider,
      Provider<UserRepository> userRepositoryProvider) {
    this.appContextProvider = appContextProvider;
    this.formatSupportProvider = formatSupportProvider;
    this.restartWrapperProvider = restartWrapperProvider;
    this.miscRepositoryProvider = miscRepositoryProvider;
    this.preferencesProvider = preferencesProvider;
    this.profileManagerProvider = profileManagerProvider;
    this.appUpdateCheckUtilProvider = appUpdateCheckUtilProvider;
    this.apiSessionProvider = apiSessionProvider;
    this.platformCustomizationsProvider = platformCustomizationsProvider;
    this.fcmRepositoryProvider = fcmRepositoryProvider;
    this.accountInfoProvider = accountInfoProvider;
    this.userRepositoryProvider = userRepositoryProvider;
  }

  /**
   * Providers are resolved left to right in the argument list, from the application context to the
   * user repository. If one get() throws, no view model is built, and the providers already called
   * are not undone.
   */
  @Override
  public EntryViewModel get() {
    return newInstance(appContextProvider.get(), formatSupportProvider.get(), restartWrapperProvider.get(), miscRepositoryProvider.get(), preferencesProvider.get(), profileManagerProvider.get(), appUpdateCheckUtilProvider.get(), apiSessionProvider.get(), platformCustomizationsProvider.get(), fcmRepositoryProvider.get(), accountInfoProvider.get(), userRepositoryProvider.get());
  }

  /**
   * Mirrors the constructor parameter for parameter. Every provider here has a distinct element
   * type, so passing them in the wrong order fails to compile rather than injecting the wrong
   * object.
   */
  public static EntryViewModel_Factory create(Provider<Context> appContextProvider,
      Provider<FormatSupport> formatSupportProvider,
      Provider<RestartWrapper> restartWrapperProvider,
      Provider<MiscRepository> miscRepositoryProvider,
      Provider<Preferences> preferencesProvider, Provider<ProfileManager> profileManagerProvider,
      Provider<AppUpdateCheckUtil> appUpdateCheckUtilProvider,
      Provider<ApiSession> apiSessionProvider,
      Provider<PlatformCustomizations> platformCustomizationsProvider,
      Provider<FirebaseMessagingRepository> fcmRepositoryProvider,
      Provider<AccountInfo> accountInfoProvider,
      Provider<UserRepository> userRepositoryProvider) {
    return new EntryViewModel_Factory(appContextProvider, formatSupportProvider, restartWrapperProvider, miscRepositoryProvider, preferencesProvider, profileManagerProvider, appUpdateCheckUtilProvider, apiSessionProvider, platformCustomizationsProvider, fcmRepositoryProvider, accountInfoProvider, userRepositoryProvider);
  }

  /**
   * Positional handoff to the EntryViewModel constructor. When a dependency is added to that
   * constructor, this signature, get(), create, the constructor and the field list must all gain
   * it in the same position.
   */
  public static EntryViewModel newInstance(Context appContext, FormatSupport formatSupport,
      RestartWrapper restartWrapper, MiscRepository miscRepository, Preferences preferences,
      ProfileManager profileManager, AppUpdateCheckUtil appUpdateCheckUtil, ApiSession apiSession,
      PlatformCustomizations platformCustomizations, FirebaseMessagingRepository fcmRepository,
      AccountInfo accountInfo, UserRepository userRepository) {
    return new EntryViewModel(appContext, formatSupport, restartWrapper, miscRepository, preferences, profileManager, appUpdateCheckUtil, apiSession, platformCustomizations, fcmRepository, accountInfo, userRepository);
  }
}
