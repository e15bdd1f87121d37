/*
 * Builds NotificationPermissionUtil objects for Dagger: get() asks the stored provider for a
 * MainRxBus on each call and passes it to newInstance, which constructs a new instance every time.
 * The type parameter T is only carried through to the built object and never used here.
 */
package cz.garrolix.android.util;

import cz.garrolix.android.mobile.core.util.MainRxBus;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class NotificationPermissionUtil_Factory<T> implements Factory<NotificationPermissionUtil<T>> {
  private final Provider<MainRxBus> mainRxBusProvider;

  public NotificationPermissionUtil_Factory(Provider<MainRxBus> mainRxBusProvider) {
    this.mainRxBusProvider = mainRxBusProvider;
  }

  @Override
  public NotificationPermissionUtil<T> get() {
    return newInstance(mainRxBusProvider.get());
  }

  public static <T> NotificationPermissionUtil_Factory<T> create(
      Provider<MainRxBus> mainRxBusProvider) {
    return new NotificationPermissionUtil_Factory<T>(mainRxBusProvider);
  }

  public static <T> NotificationPermissionUtil<T> newInstance(MainRxBus mainRxBus) {
    return new NotificationPermissionUtil<>(mainRxBus);
  }
}
