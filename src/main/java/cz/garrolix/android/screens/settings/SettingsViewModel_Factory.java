/*
 * Builds SettingsViewModel instances from sixteen providers. Each get() call reads every provider
 * once, left to right, and passes the values in constructor order to newInstance, which calls the
 * constructor. Every call therefore returns a new view model. The class holds only the providers
 * and keeps nothing it reads from them between calls.
 */
package cz.garrolix.android.screens.settings;

import android.content.Context;

import cz.garrolix.android.auth.AccountInfo;
import cz.garrolix.android.common.media.controller.MediaController;
import cz.garrolix.android.common.media.subtitles.SubtitleConfigurationManager;
import cz.garrolix.android.common.translations.StringProvider;
import cz.garrolix.android.mobile.core.util.MainRxBus;
import cz.garrolix.android.mobile.core.util.RestartWrapper;
import cz.garrolix.android.repository.MiscRepository;
import cz.garrolix.android.repository.SettingsRepository;
import cz.garrolix.android.repository.UserRepository;
import cz.garrolix.android.repository.app_config.AppUpdateCheckUtil;
import cz.garrolix.android.repository.fcm.FirebaseMessagingRepository;
import cz.garrolix.android.repository.preferences.Preferences;
import cz.garrolix.android.util.ConfigUtil;
import cz.garrolix.androidapi.request.ApiSession;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SettingsViewModel_Factory implements Factory<SettingsViewModel> {
  /**
   * Whatever Context this provider returns is passed on under the name appContext. This class does
   * not check which kind of Context it is.
   */
  private final Provider<Context> appContextProvider;

  private final Provider<MainRxBus> mainRxBusProvider;

  private final Provider<StringProvider> stringProvider;

  private final Provider<SettingsRepository> settingsRepositoryProvider;

  private final Provider<AppUpdateCheckUtil> appUpdateCheckUtilProvider;

  private final Provider<SubtitleConfigurationManager> subtitleConfigurationManagerProvider;

  private final Provider<MiscRepository> miscRepositoryProvider;

  private final Provider<RestartWrapper> restartWrapperProvider;

  /**
   * Boxed provider for a flag. get() unboxes the value when passing it to the boolean parameter of
   * newInstance, so a provider that returns null makes get() throw NullPointerException instead of
   * building the view model.
   */
  private final Provider<Boolean> isPictureInPictureEnabledProvider;

  private final Provider<ConfigUtil> configUtilProvider;

  private final Provider<ApiSession> apiSessionProvider;

  private final Provider<MediaController> mediaControllerProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<Preferences> preferencesProvider;

  private final Provider<FirebaseMessagingRepository> firebaseMessagingRepositoryProvider;

  private final Provider<AccountInfo> accountInfoProvider;

  /**
   * Each Provider parameter is stored in the field of the same type. All sixteen generic types
   * differ, so passing arguments in the wrong order fails to compile rather than silently swapping
   * dependencies.
   */
  public SettingsViewModel_Factory(Provider<Context> appContextProvider,
      Provider<MainRxBus> mainRxBusProvider, Provider<StringProvider> stringProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<AppUpdateCheckUtil> appUpdateCheckUtilProvider,
      Provider<SubtitleConfigurationManager> subtitleConfigurationManagerProvider,
      Provider<MiscRepository> miscRepositoryProvider,
      Provider<RestartWrapper> restartWrapperProvider,
      Provider<Boolean> isPictureInPictureEnabledProvider, Provider<ConfigUtil> configUtilProvider,
      Provider<ApiSession> apiSessionProvider, Provider<MediaController> mediaControllerProvider,
      Provider<UserRepository> userRepositoryProvider, Provider<Preferences> preferencesProvider,
      Provider<FirebaseMessagingRepository> firebaseMessagingRepositoryProvider,
      Provider<AccountInfo> accountInfoProvider) {
    this.appContextProvider = appContextProvider;
    this.mainRxBusProvider = mainRxBusProvider;
    this.stringProvider = stringProvider;
    this.settingsRepositoryProvider = settingsRepositoryProvider;
    this.appUpdateCheckUtilProvider = appUpdateCheckUtilProvider;
    this.subtitleConfigurationManagerProvider = subtitleConfigurationManagerProvider;
    this.miscRepositoryProvider = miscRepositoryProvider;
    this.restartWrapperProvider = restartWrapperProvider;
    this.isPictureInPictureEnabledProvider = isPictureInPictureEnabledProvider;
    this.configUtilProvider = configUtilProvider;
    this.apiSessionProvider = apiSessionProvider;
    this.mediaControllerProvider = mediaControllerProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.preferencesProvider = preferencesProvider;
    this.firebaseMessagingRepositoryProvider = firebaseMessagingRepositoryProvider;
    this.accountInfoProvider = accountInfoProvider;
  }

  @Override
  public SettingsViewModel get() {
    // All sixteen get() calls run on every construction. Whether each one creates a new dependency
    // or returns a shared one is up to that provider. If a provider throws partway through, the
    // values already fetched are dropped and no view model is built.
    return newInstance(appContextProvider.get(), mainRxBusProvider.get(), stringProvider.get(), settingsRepositoryProvider.get(), appUpdateCheckUtilProvider.get(), subtitleConfigurationManagerProvider.get(), miscRepositoryProvider.get(), restartWrapperProvider.get(), isPictureInPictureEnabledProvider.get(), configUtilProvider.get(), apiSessionProvider.get(), mediaControllerProvider.get(), userRepositoryProvider.get(), preferencesProvider.get(), firebaseMessagingRepositoryProvider.get(), accountInfoProvider.get());
  }

  /**
   * Static factory with the same parameter list and order as the constructor. It returns a new
   * factory on every call rather than a shared one.
   */
  public static SettingsViewModel_Factory create(Provider<Context> appContextProvider,
      Provider<MainRxBus> mainRxBusProvider, Provider<StringProvider> stringProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<AppUpdateCheckUtil> appUpdateCheckUtilProvider,
      Provider<SubtitleConfigurationManager> subtitleConfigurationManagerProvider,
      Provider<MiscRepository> miscRepositoryProvider,
      Provider<RestartWrapper> restartWrapperProvider,
      Provider<Boolean> isPictureInPictureEnabledProvider, Provider<ConfigUtil> configUtilProvider,
      Provider<ApiSession> apiSessionProvider, Provider<MediaController> mediaControllerProvider,
      Provider<UserRepository> userRepositoryProvider, Provider<Preferences> preferencesProvider,
      Provider<FirebaseMessagingRepository> firebaseMessagingRepositoryProvider,
      Provider<AccountInfo> accountInfoProvider) {
    return new SettingsViewModel_Factory(appContextProvider, mainRxBusProvider, stringProvider, settingsRepositoryProvider, appUpdateCheckUtilProvider, subtitleConfigurationManagerProvider, miscRepositoryProvider, restartWrapperProvider, isPictureInPictureEnabledProvider, configUtilProvider, apiSessionProvider, mediaControllerProvider, userRepositoryProvider, preferencesProvider, firebaseMessagingRepositoryProvider, accountInfoProvider);
  }

  /**
   * Takes the picture-in-picture flag as a primitive boolean. A caller that already has the values
   * passes the flag unboxed and avoids the null case that get() can hit. The other fifteen values
   * are forwarded in the same order.
   */
  public static SettingsViewModel newInstance(Context appContext, MainRxBus mainRxBus,
      StringProvider stringProvider, SettingsRepository settingsRepository,
      AppUpdateCheckUtil appUpdateCheckUtil,
      SubtitleConfigurationManager subtitleConfigurationManager, MiscRepository miscRepository,
      RestartWrapper restartWrapper, boolean isPictureInPictureEnabled, ConfigUtil configUtil,
      ApiSession apiSession, MediaController mediaController, UserRepository userRepository,
      Preferences preferences, FirebaseMessagingRepository firebaseMessagingRepository,
      AccountInfo accountInfo) {
    // The constructor receives the same sixteen values in the same order. Adding a dependency
    // means adding it to the fields, the constructor, create, get, newInstance and this call, in
    // matching positions.
    return new SettingsViewModel(appContext, mainRxBus, stringProvider, settingsRepository, appUpdateCheckUtil, subtitleConfigurationManager, miscRepository, restartWrapper, isPictureInPictureEnabled, configUtil, apiSession, mediaController, userRepository, preferences, firebaseMessagingRepository, accountInfo);
  }
}
