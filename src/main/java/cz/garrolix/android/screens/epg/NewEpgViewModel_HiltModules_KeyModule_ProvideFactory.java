/*
 * Exposes KeyModule's view model key string as a Dagger Factory. create() always returns one
 * shared instance, and provide() throws if the module method yields null.
 */
package cz.garrolix.android.screens.epg;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class NewEpgViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static NewEpgViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    return Preconditions.checkNotNullFromProvides(NewEpgViewModel_HiltModules.KeyModule.provide());
  }

  /**
   * The holder defers building the single factory until create() first reads INSTANCE, and JVM
   * class initialization makes that happen once.
   */
  private static final class InstanceHolder {
    private static final NewEpgViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new NewEpgViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
