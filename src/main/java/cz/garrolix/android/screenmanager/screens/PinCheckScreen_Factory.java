/*
 * Builds PinCheckScreen objects from a MainRxBus and a PinArgs obtained through providers, using
 * the static newInstance, which passes them to the screen constructor.
 */
package cz.garrolix.android.screenmanager.screens;

import cz.garrolix.android.mobile.core.entity.PinArgs;
import cz.garrolix.android.mobile.core.util.MainRxBus;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PinCheckScreen_Factory implements Factory<PinCheckScreen> {
  private final Provider<MainRxBus> mainRxBusProvider;

  private final Provider<PinArgs> dataProvider;

  public PinCheckScreen_Factory(Provider<MainRxBus> mainRxBusProvider,
      Provider<PinArgs> dataProvider) {
    this.mainRxBusProvider = mainRxBusProvider;
    this.dataProvider = dataProvider;
  }

  @Override
  public PinCheckScreen get() {
    // The bus is requested before the PinArgs, and both are fetched again on every call, so the
    // PinArgs binding must be able to supply a value each time get runs.
    return newInstance(mainRxBusProvider.get(), dataProvider.get());
  }

  public static PinCheckScreen_Factory create(Provider<MainRxBus> mainRxBusProvider,
      Provider<PinArgs> dataProvider) {
    return new PinCheckScreen_Factory(mainRxBusProvider, dataProvider);
  }

  public static PinCheckScreen newInstance(MainRxBus mainRxBus, PinArgs data) {
    return new PinCheckScreen(mainRxBus, data);
  }
}
