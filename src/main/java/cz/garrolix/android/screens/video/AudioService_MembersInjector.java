/*
 * Writes the four injected dependencies into the fields of an AudioService. The constructor or
 * create stores one Provider per dependency, and injectMembers takes one value from each provider
 * and passes it to the matching static inject method, which assigns the field. The static methods
 * can also be called directly with ready-made objects and no providers at all. Each injectMembers
 * call calls get() on every provider, so whether a service gets shared or new objects depends on
 * how each provider is scoped.
 */
package cz.garrolix.android.screens.video;

import cz.garrolix.android.common.media.controller.MediaController;
import cz.garrolix.android.common.translations.StringProvider;
import cz.garrolix.android.mobile.core.util.MainRxBus;
import cz.garrolix.android.util.NotificationUtils;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AudioService_MembersInjector implements MembersInjector<AudioService> {
  /**
   * Nothing is resolved when the injector is built; each field holds only a Provider until
   * injectMembers runs.
   */
  private final Provider<MediaController> mediaControllerProvider;

  private final Provider<MainRxBus> mainRxBusProvider;

  private final Provider<StringProvider> stringProvider;

  private final Provider<NotificationUtils> notificationUtilsProvider;

  public AudioService_MembersInjector(Provider<MediaController> mediaControllerProvider,
      Provider<MainRxBus> mainRxBusProvider, Provider<StringProvider> stringProvider,
      Provider<NotificationUtils> notificationUtilsProvider) {
    this.mediaControllerProvider = mediaControllerProvider;
    this.mainRxBusProvider = mainRxBusProvider;
    this.stringProvider = stringProvider;
    this.notificationUtilsProvider = notificationUtilsProvider;
  }

  public static MembersInjector<AudioService> create(
      Provider<MediaController> mediaControllerProvider,
      Provider<MainRxBus> mainRxBusProvider, Provider<StringProvider> stringProvider,
      Provider<NotificationUtils> notificationUtilsProvider) {
    return new AudioService_MembersInjector(mediaControllerProvider, mainRxBusProvider,
        stringProvider, notificationUtilsProvider);
  }

  @Override
  public void injectMembers(AudioService instance) {
    // The fields are filled in a fixed order: media controller, bus, strings, notifications. If a
    // provider throws, the fields before it are already set and the ones after it stay untouched.
    injectMediaController(instance, mediaControllerProvider.get());
    injectMainRxBus(instance, mainRxBusProvider.get());
    injectStringProvider(instance, stringProvider.get());
    injectNotificationUtils(instance, notificationUtilsProvider.get());
  }

  public static void injectMediaController(AudioService instance,
      MediaController mediaController) {
    // Assigns the field directly with no null check, so the field must be visible from this
    // package, and a null argument is stored as null.
    instance.mediaController = mediaController;
  }

  public static void injectMainRxBus(AudioService instance, MainRxBus mainRxBus) {
    instance.mainRxBus = mainRxBus;
  }

  public static void injectStringProvider(AudioService instance, StringProvider stringProvider) {
    instance.stringProvider = stringProvider;
  }

  public static void injectNotificationUtils(AudioService instance,
      NotificationUtils notificationUtils) {
    instance.notificationUtils = notificationUtils;
  }
}
