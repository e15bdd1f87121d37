/*
 * Fills three fields of an already created HomeScreenFragment with a HeartBeatManager, the
 * MainRxBus and a ShadowOverlayUtils. injectMembers takes one value from each provider and assigns
 * it through the static inject methods, which can also be called on their own to set a single
 * field. Nothing here runs during construction, so the fragment must be created first and injected
 * before those fields are read.
 */
package cz.garrolix.android.screens.home;

import cz.garrolix.android.mobile.core.util.MainRxBus;
import cz.garrolix.android.repository.messages.HeartBeatManager;
import cz.garrolix.android.screens.detail_old.ShadowOverlayUtils;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class HomeScreenFragment_MembersInjector implements MembersInjector<HomeScreenFragment> {
  private final Provider<HeartBeatManager> heartBeatManagerProvider;

  private final Provider<MainRxBus> mainRxBusProvider;

  private final Provider<ShadowOverlayUtils> shadowOverlayUtilsProvider;

  public HomeScreenFragment_MembersInjector(Provider<HeartBeatManager> heartBeatManagerProvider,
      Provider<MainRxBus> mainRxBusProvider,
      Provider<ShadowOverlayUtils> shadowOverlayUtilsProvider) {
    this.heartBeatManagerProvider = heartBeatManagerProvider;
    this.mainRxBusProvider = mainRxBusProvider;
    this.shadowOverlayUtilsProvider = shadowOverlayUtilsProvider;
  }

  public static MembersInjector<HomeScreenFragment> create(
      Provider<HeartBeatManager> heartBeatManagerProvider, Provider<MainRxBus> mainRxBusProvider,
      Provider<ShadowOverlayUtils> shadowOverlayUtilsProvider) {
    return new HomeScreenFragment_MembersInjector(heartBeatManagerProvider, mainRxBusProvider, shadowOverlayUtilsProvider);
  }

  @Override
  public void injectMembers(HomeScreenFragment instance) {
    // The fields are assigned in this fixed order, one provider at a time. If a provider throws,
    // the fields after it keep whatever values they held before.
    injectHeartBeatManager(instance, heartBeatManagerProvider.get());
    injectMainRxBus(instance, mainRxBusProvider.get());
    injectShadowOverlayUtils(instance, shadowOverlayUtilsProvider.get());
  }

  public static void injectHeartBeatManager(HomeScreenFragment instance,
      HeartBeatManager heartBeatManager) {
    // This writes the field directly from another class in the same package, so the fragment's
    // field cannot be private for this to compile.
    instance.heartBeatManager = heartBeatManager;
  }

  public static void injectMainRxBus(HomeScreenFragment instance, MainRxBus mainRxBus) {
    instance.mainRxBus = mainRxBus;
  }

  public static void injectShadowOverlayUtils(HomeScreenFragment instance,
      ShadowOverlayUtils shadowOverlayUtils) {
    instance.shadowOverlayUtils = shadowOverlayUtils;
  }
}
