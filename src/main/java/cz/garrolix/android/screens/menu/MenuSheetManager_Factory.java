/*
 * Assembles MenuSheetManager for Dagger from fifteen dependency providers, which are stored in
 * final fields that the constructor assigns once. get() resolves every provider and passes the
 * values to the static newInstance, which is the single place the MenuSheetManager constructor is
 * called. create() mirrors the constructor for callers that use a static method, and newInstance
 * serves callers that already hold resolved values. The factory keeps no state beyond those
 * provider references.
 */
package cz.garrolix.android.screens.menu;

import android.content.Context;

import cz.garrolix.android.common.media.controller.MediaController;
import cz.garrolix.android.common.translations.StringProvider;
import cz.garrolix.android.mobile.core.util.MainRxBus;
import cz.garrolix.android.repository.preferences.Preferences;
import cz.garrolix.android.repository.UserRepository;
import cz.garrolix.android.repository.app_config.AppUpdateCheckUtil;
import cz.garrolix.android.repository.messages.HeartBeatManager;
import cz.garrolix.android.screenmanager.screens.AboutScreenFactory;
import cz.garrolix.android.screenmanager.screens.DebugScreenFactory;
import cz.garrolix.android.screenmanager.screens.MarketingMessagesScreenFactory;
import cz.garrolix.android.screenmanager.screens.ProfilesScreenFactory;
import cz.garrolix.android.screenmanager.screens.SettingsScreenFactory;
import cz.garrolix.android.screens.menu.adapter.MenuItemsAdapter;
import cz.garrolix.android.utils.IntentChecker;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Creates MenuSheetManager instances from fifteen providers. Nothing is resolved at construction;
 * each provider is queried only when get() runs.
 */
public final class MenuSheetManager_Factory implements Factory<MenuSheetManager> {
  private final Provider<Context> appContextProvider;

  private final Provider<MenuItemsAdapter> menuItemsAdapterProvider;

  /**
   * Unlike the other fields, this one lacks the Provider suffix, yet it is still a Provider; its
   * get() yields the StringProvider passed third to MenuSheetManager.
   */
  private final Provider<StringProvider> stringProvider;

  /**
   * The five screen-factory providers, from here through debugScreenFactoryProvider, feed
   * constructor arguments four to eight in the order they are declared.
   */
  private final Provider<ProfilesScreenFactory> profilesScreenFactoryProvider;

  private final Provider<MarketingMessagesScreenFactory> marketingMessagesScreenFactoryProvider;

  private final Provider<SettingsScreenFactory> settingsScreenFactoryProvider;

  private final Provider<AboutScreenFactory> aboutScreenFactoryProvider;

  private final Provider<DebugScreenFactory> debugScreenFactoryProvider;

  /**
   * NewEpgViewModel_Factory also requests MainRxBus; whether both receive one bus object depends
   * on the scope of its binding, not on either factory.
   */
  private final Provider<MainRxBus> mainRxBusProvider;

  /**
   * The field name differs from the Provider<Preferences> type; its value becomes the tenth
   * constructor argument, appPreferences.
   */
  private final Provider<Preferences> appPreferencesProvider;

  private final Provider<MediaController> mediaControllerProvider;

  private final Provider<HeartBeatManager> heartBeatManagerProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<AppUpdateCheckUtil> appUpdateCheckUtilProvider;

  private final Provider<IntentChecker> intentCheckerProvider;

  /**
   * Each argument goes to the like-named field and no provider is called here, so a provider that
   * throws or yields null shows up only on a later get().
   */
  public MenuSheetManager_Factory(Provider<Context> appContextProvider,
      Provider<MenuItemsAdapter> menuItemsAdapterProvider, Provider<StringProvider> stringProvider,
      Provider<ProfilesScreenFactory> profilesScreenFactoryProvider,
      Provider<MarketingMessagesScreenFactory> marketingMessagesScreenFactoryProvider,
      Provider<SettingsScreenFactory> settingsScreenFactoryProvider,
      Provider<AboutScreenFactory> aboutScreenFactoryProvider,
      Provider<DebugScreenFactory> debugScreenFactoryProvider,
      Provider<MainRxBus> mainRxBusProvider, Provider<Preferences> appPreferencesProvider,
      Provider<MediaController> mediaControllerProvider,
      Provider<HeartBeatManager> heartBeatManagerProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<AppUpdateCheckUtil> appUpdateCheckUtilProvider,
      Provider<IntentChecker> intentCheckerProvider) {
    this.appContextProvider = appContextProvider;
    this.menuItemsAdapterProvider = menuItemsAdapterProvider;
    this.stringProvider = stringProvider;
    this.profilesScreenFactoryProvider = profilesScreenFactoryProvider;
    this.marketingMessagesScreenFactoryProvider = marketingMessagesScreenFactoryProvider;
    this.settingsScreenFactoryProvider = settingsScreenFactoryProvider;
    this.aboutScreenFactoryProvider = aboutScreenFactoryProvider;
    this.debugScreenFactoryProvider = debugScreenFactoryProvider;
    this.mainRxBusProvider = mainRxBusProvider;
    this.appPreferencesProvider = appPreferencesProvider;
    this.mediaControllerProvider = mediaControllerProvider;
    this.heartBeatManagerProvider = heartBeatManagerProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.appUpdateCheckUtilProvider = appUpdateCheckUtilProvider;
    this.intentCheckerProvider = intentCheckerProvider;
  }

  @Override
  public MenuSheetManager get() {
    // Each call queries all fifteen providers again and builds a new MenuSheetManager. Whether the
    // dependencies themselves are shared depends on how those providers are scoped. The argument
    // order must match the MenuSheetManager constructor.
    return newInstance(appContextProvider.get(), menuItemsAdapterProvider.get(), stringProvider.get(), profilesScreenFactoryProvider.get(), marketingMessagesScreenFactoryProvider.get(), settingsScreenFactoryProvider.get(), aboutScreenFactoryProvider.get(), debugScreenFactoryProvider.get(), mainRxBusProvider.get(), appPreferencesProvider.get(), mediaControllerProvider.get(), heartBeatManagerProvider.get(), userRepositoryProvider.get(), appUpdateCheckUtilProvider.get(), intentCheckerProvider.get());
  }

  /**
   * This static counterpart of the constructor takes an identical parameter list. Each call builds
   * a new factory and nothing is cached, so two calls with the same providers give two factories
   * that share those provider references.
   */
  public static MenuSheetManager_Factory create(Provider<Context> appContextProvider,
      Provider<MenuItemsAdapter> menuItemsAdapterProvider, Provider<StringProvider> stringProvider,
      Provider<ProfilesScreenFactory> profilesScreenFactoryProvider,
      Provider<MarketingMessagesScreenFactory> marketingMessagesScreenFactoryProvider,
      Provider<SettingsScreenFactory> settingsScreenFactoryProvider,
      Provider<AboutScreenFactory> aboutScreenFactoryProvider,
      Provider<DebugScreenFactory> debugScreenFactoryProvider,
      Provider<MainRxBus> mainRxBusProvider, Provider<Preferences> appPreferencesProvider,
      Provider<MediaController> mediaControllerProvider,
      Provider<HeartBeatManager> heartBeatManagerProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<AppUpdateCheckUtil> appUpdateCheckUtilProvider,
      Provider<IntentChecker> intentCheckerProvider) {
    return new MenuSheetManager_Factory(appContextProvider, menuItemsAdapterProvider, stringProvider, profilesScreenFactoryProvider, marketingMessagesScreenFactoryProvider, settingsScreenFactoryProvider, aboutScreenFactoryProvider, debugScreenFactoryProvider, mainRxBusProvider, appPreferencesProvider, mediaControllerProvider, heartBeatManagerProvider, userRepositoryProvider, appUpdateCheckUtilProvider, intentCheckerProvider);
  }

  /**
   * Takes already resolved dependencies and calls the MenuSheetManager constructor once, with no
   * null checks of its own. Because get() delegates here, a MenuSheetManager built by hand goes
   * through the same single constructor call as one built by Dagger.
   */
  public static MenuSheetManager newInstance(Context appContext,
      MenuItemsAdapter menuItemsAdapter, StringProvider stringProvider,
      ProfilesScreenFactory profilesScreenFactory,
      MarketingMessagesScreenFactory marketingMessagesScreenFactory,
      SettingsScreenFactory settingsScreenFactory, AboutScreenFactory aboutScreenFactory,
      DebugScreenFactory debugScreenFactory, MainRxBus mainRxBus, Preferences appPreferences,
      MediaController mediaController, HeartBeatManager heartBeatManager,
      UserRepository userRepository, AppUpdateCheckUtil appUpdateCheckUtil,
      IntentChecker intentChecker) {
    // Arguments pass through unchanged and in parameter order. Adding or reordering a
    // MenuSheetManager constructor parameter means updating the fields, the constructor, create,
    // get and newInstance together.
    return new MenuSheetManager(appContext, menuItemsAdapter, stringProvider, profilesScreenFactory, marketingMessagesScreenFactory, settingsScreenFactory, aboutScreenFactory, debugScreenFactory, mainRxBus, appPreferences, mediaController, heartBeatManager, userRepository, appUpdateCheckUtil, intentChecker);
  }
}
