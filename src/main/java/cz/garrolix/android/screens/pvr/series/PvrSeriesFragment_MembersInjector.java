/*
 * Fills the dependency fields of a PvrSeriesFragment, which is not built through a constructor
 * that could take them. The seven providers are stored once when this object is built. Each
 * injectMembers call asks every provider for a value and writes it into the matching fragment
 * field through one static setter per field. The setters assign the fields directly, so those
 * fields must stay visible to this package and must not be final.
 */
package cz.garrolix.android.screens.pvr.series;

import cz.garrolix.android.common.error.ErrorManager;
import cz.garrolix.android.common.translations.StringProvider;
import cz.garrolix.android.common.util.PinBus;
import cz.garrolix.android.common.util.PinInfo;
import cz.garrolix.android.mobile.core.util.MainRxBus;
import cz.garrolix.android.utils.ToastFactory;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PvrSeriesFragment_MembersInjector implements MembersInjector<PvrSeriesFragment> {
  /**
   * Providers are kept instead of values so that each injection asks the binding again. Whether a
   * later call returns the same object is decided by the provider, not by this class.
   */
  private final Provider<PvrSeriesAdapter> pvrSeriesAdapterProvider;

  private final Provider<PinInfo> pinInfoProvider;

  private final Provider<MainRxBus> mainRxBusProvider;

  private final Provider<ToastFactory> toastFactoryProvider;

  private final Provider<StringProvider> stringProvider;

  private final Provider<ErrorManager> errorManagerProvider;

  private final Provider<PinBus> pinBusProvider;

  public PvrSeriesFragment_MembersInjector(
      Provider<PvrSeriesAdapter> pvrSeriesAdapterProvider, Provider<PinInfo> pinInfoProvider,
      Provider<MainRxBus> mainRxBusProvider, Provider<ToastFactory> toastFactoryProvider,
      Provider<StringProvider> stringProvider, Provider<ErrorManager> errorManagerProvider,
      Provider<PinBus> pinBusProvider) {
    this.pvrSeriesAdapterProvider = pvrSeriesAdapterProvider;
    this.pinInfoProvider = pinInfoProvider;
    this.mainRxBusProvider = mainRxBusProvider;
    this.toastFactoryProvider = toastFactoryProvider;
    this.stringProvider = stringProvider;
    this.errorManagerProvider = errorManagerProvider;
    this.pinBusProvider = pinBusProvider;
  }

  /**
   * Static entry point that behaves the same as the constructor and takes the same parameters in
   * the same order.
   */
  public static MembersInjector<PvrSeriesFragment> create(
      Provider<PvrSeriesAdapter> pvrSeriesAdapterProvider, Provider<PinInfo> pinInfoProvider,
      Provider<MainRxBus> mainRxBusProvider, Provider<ToastFactory> toastFactoryProvider,
      Provider<StringProvider> stringProvider, Provider<ErrorManager> errorManagerProvider,
      Provider<PinBus> pinBusProvider) {
    return new PvrSeriesFragment_MembersInjector(pvrSeriesAdapterProvider, pinInfoProvider, mainRxBusProvider, toastFactoryProvider, stringProvider, errorManagerProvider, pinBusProvider);
  }

  @Override
  public void injectMembers(PvrSeriesFragment instance) {
    // Values are fetched and assigned one at a time, in this order. If a provider throws, the
    // fields above it are already set and the fields below keep their earlier values. A null
    // instance fails with NullPointerException only after the adapter provider has already been
    // called.
    injectPvrSeriesAdapter(instance, pvrSeriesAdapterProvider.get());
    injectPinInfo(instance, pinInfoProvider.get());
    injectMainRxBus(instance, mainRxBusProvider.get());
    injectToastFactory(instance, toastFactoryProvider.get());
    injectStringProvider(instance, stringProvider.get());
    injectErrorManager(instance, errorManagerProvider.get());
    injectPinBus(instance, pinBusProvider.get());
  }

  /**
   * The public static setters let a caller set one field from a ready value, for example a stub
   * adapter, without building providers for the other six.
   */
  public static void injectPvrSeriesAdapter(PvrSeriesFragment instance,
      PvrSeriesAdapter pvrSeriesAdapter) {
    instance.pvrSeriesAdapter = pvrSeriesAdapter;
  }

  public static void injectPinInfo(PvrSeriesFragment instance, PinInfo pinInfo) {
    instance.pinInfo = pinInfo;
  }

  public static void injectMainRxBus(PvrSeriesFragment instance, MainRxBus mainRxBus) {
    instance.mainRxBus = mainRxBus;
  }

  public static void injectToastFactory(PvrSeriesFragment instance, ToastFactory toastFactory) {
    instance.toastFactory = toastFactory;
  }

  public static void injectStringProvider(PvrSeriesFragment instance,
      StringProvider stringProvider) {
    instance.stringProvider = stringProvider;
  }

  public static void injectErrorManager(PvrSeriesFragment instance, ErrorManager errorManager) {
    instance.errorManager = errorManager;
  }

  public static void injectPinBus(PvrSeriesFragment instance, PinBus pinBus) {
    instance.pinBus = pinBus;
  }
}
