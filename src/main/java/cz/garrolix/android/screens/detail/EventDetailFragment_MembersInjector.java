/*
 * Fills the two injected fields of EventDetailFragment, its MainRxBus and its
 * ErrorMessageConverter, from Providers stored at construction. injectMembers pulls one instance
 * from each Provider and passes it to the matching static setter, which assigns it straight to the
 * fragment's package-visible field.
 */
package cz.garrolix.android.screens.detail;

import cz.garrolix.android.mobile.core.util.MainRxBus;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class EventDetailFragment_MembersInjector implements MembersInjector<EventDetailFragment> {
  private final Provider<MainRxBus> mainBusProvider;

  private final Provider<ErrorMessageConverter> errorToMessageConverterProvider;

  public EventDetailFragment_MembersInjector(Provider<MainRxBus> mainBusProvider,
      Provider<ErrorMessageConverter> errorToMessageConverterProvider) {
    this.mainBusProvider = mainBusProvider;
    this.errorToMessageConverterProvider = errorToMessageConverterProvider;
  }

  public static MembersInjector<EventDetailFragment> create(Provider<MainRxBus> mainBusProvider,
      Provider<ErrorMessageConverter> errorToMessageConverterProvider) {
    return new EventDetailFragment_MembersInjector(mainBusProvider, errorToMessageConverterProvider);
  }

  @Override
  public void injectMembers(EventDetailFragment instance) {
    // Each call asks the Providers again, so injecting twice may assign different instances,
    // depending on their scope.
    injectMainBus(instance, mainBusProvider.get());
    injectErrorToMessageConverter(instance, errorToMessageConverterProvider.get());
  }

  /**
   * Direct field assignment needs the fragment fields to be non-private and this class to share
   * their package.
   */
  public static void injectMainBus(EventDetailFragment instance, MainRxBus mainBus) {
    instance.mainBus = mainBus;
  }

  public static void injectErrorToMessageConverter(EventDetailFragment instance,
      ErrorMessageConverter errorToMessageConverter) {
    instance.errorToMessageConverter = errorToMessageConverter;
  }
}
