/*
 * Registers NewEpgViewModel with Hilt's view model lookup. BindsModule puts the bound view model
 * into a ViewModel map under its class-name string, and KeyModule contributes that same string to
 * a set of keys.
 */
package cz.garrolix.android.screens.epg;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class NewEpgViewModel_HiltModules {
  private NewEpgViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @StringKey("cz.garrolix.android.screens.epg.NewEpgViewModel")
    public abstract ViewModel binds(NewEpgViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      return "cz.garrolix.android.screens.epg.NewEpgViewModel";
    }
  }
}
