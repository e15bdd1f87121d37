/*
 * Fills five fields of an already created BaseOptionsFragment from providers, implementing
 * Dagger's MembersInjector. The constructor or create stores the providers. injectMembers then
 * resolves each provider once per call and routes the value through a matching static inject
 * method that assigns one field. Because the static methods write the fields directly, those
 * fields in BaseOptionsFragment must not be private.
 */
package cz.garrolix.android.base;

import cz.garrolix.android.common.translations.StringProvider;
import cz.garrolix.android.mobile.core.util.MainRxBus;
import cz.garrolix.android.screens.settings.adapter.MultiOptionsAdapter;
import cz.garrolix.android.screens.settings.adapter.OptionsAdapter;
import cz.garrolix.android.util.NotificationPermissionUtil;

import dagger.MembersInjector;

import javax.inject.Provider;

import kotlin.Unit;

public final class BaseOptionsFragment_MembersInjector implements MembersInjector<BaseOptionsFragment> {
  private final Provider<OptionsAdapter> optionsAdapterProvider;

  private final Provider<MultiOptionsAdapter> multiOptionsAdapterProvider;

  private final Provider<StringProvider> stringProvider;

  private final Provider<NotificationPermissionUtil<Unit>> notificationPermissionUtilProvider;

  private final Provider<MainRxBus> mainRxBusProvider;

  /**
   * The providers are stored without null checks. A missing provider only fails when injectMembers
   * calls its get().
   */
  public BaseOptionsFragment_MembersInjector(Provider<OptionsAdapter> optionsAdapterProvider,
      Provider<MultiOptionsAdapter> multiOptionsAdapterProvider,
      Provider<StringProvider> stringProvider,
      Provider<NotificationPermissionUtil<Unit>> notificationPermissionUtilProvider,
      Provider<MainRxBus> mainRxBusProvider) {
    this.optionsAdapterProvider = optionsAdapterProvider;
    this.multiOptionsAdapterProvider = multiOptionsAdapterProvider;
    this.stringProvider = stringProvider;
    this.notificationPermissionUtilProvider = notificationPermissionUtilProvider;
    this.mainRxBusProvider = mainRxBusProvider;
  }

  public static MembersInjector<BaseOptionsFragment> create(
      Provider<OptionsAdapter> optionsAdapterProvider,
      Provider<MultiOptionsAdapter> multiOptionsAdapterProvider,
      Provider<StringProvider> stringProvider,
      Provider<NotificationPermissionUtil<Unit>> notificationPermissionUtilProvider,
      Provider<MainRxBus> mainRxBusProvider) {
    return new BaseOptionsFragment_MembersInjector(optionsAdapterProvider, multiOptionsAdapterProvider, stringProvider, notificationPermissionUtilProvider, mainRxBusProvider);
  }

  /**
   * Provider values are fetched and assigned one at a time, in the order listed. If a provider
   * throws, the fields before it are already set and the rest keep their earlier values. A null
   * instance fails on the first assignment, after optionsAdapterProvider has already been called.
   */
  @Override
  public void injectMembers(BaseOptionsFragment instance) {
    injectOptionsAdapter(instance, optionsAdapterProvider.get());
    injectMultiOptionsAdapter(instance, multiOptionsAdapterProvider.get());
    injectStringProvider(instance, stringProvider.get());
    injectNotificationPermissionUtil(instance, notificationPermissionUtilProvider.get());
    injectMainRxBus(instance, mainRxBusProvider.get());
  }

  /**
   * Each static injector overwrites the field unconditionally, so calling injectMembers twice
   * replaces every earlier value with freshly provided ones.
   */
  public static void injectOptionsAdapter(BaseOptionsFragment instance,
      OptionsAdapter optionsAdapter) {
    instance.optionsAdapter = optionsAdapter;
  }

  public static void injectMultiOptionsAdapter(BaseOptionsFragment instance,
      MultiOptionsAdapter multiOptionsAdapter) {
    instance.multiOptionsAdapter = multiOptionsAdapter;
  }

  public static void injectStringProvider(BaseOptionsFragment instance,
      StringProvider stringProvider) {
    instance.stringProvider = stringProvider;
  }

  public static void injectNotificationPermissionUtil(BaseOptionsFragment instance,
      NotificationPermissionUtil<Unit> notificationPermissionUtil) {
    instance.notificationPermissionUtil = notificationPermissionUtil;
  }

  public static void injectMainRxBus(BaseOptionsFragment instance, MainRxBus mainRxBus) {
    instance.mainRxBus = mainRxBus;
  }
}
