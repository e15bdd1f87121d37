/*
 * Builds RateAppViewModel instances from five providers. Each get() call reads every provider once
 * and passes the values, in constructor order, to newInstance, which calls the constructor.
 * Nothing is cached between calls, so every get() returns a separate view model.
 */
package cz.garrolix.android.screens.rate_app;

import com.google.android.play.core.review.ReviewManager;

import cz.garrolix.android.common.util.StoreUtil;
import cz.garrolix.android.mobile.core.util.MainRxBus;
import cz.garrolix.android.repository.preferences.Preferences;
import cz.garrolix.android.utils.IntentChecker;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RateAppViewModel_Factory implements Factory<RateAppViewModel> {
  private final Provider<ReviewManager> reviewManagerProvider;

  private final Provider<MainRxBus> mainRxBusProvider;

  private final Provider<StoreUtil> storeUtilProvider;

  private final Provider<IntentChecker> intentCheckerProvider;

  private final Provider<Preferences> preferencesProvider;

  public RateAppViewModel_Factory(Provider<ReviewManager> reviewManagerProvider,
      Provider<MainRxBus> mainRxBusProvider, Provider<StoreUtil> storeUtilProvider,
      Provider<IntentChecker> intentCheckerProvider, Provider<Preferences> preferencesProvider) {
    this.reviewManagerProvider = reviewManagerProvider;
    this.mainRxBusProvider = mainRxBusProvider;
    this.storeUtilProvider = storeUtilProvider;
    this.intentCheckerProvider = intentCheckerProvider;
    this.preferencesProvider = preferencesProvider;
  }

  @Override
  public RateAppViewModel get() {
    // Java evaluates the arguments left to right, so the providers are called in that order. If
    // one fails, construction stops before any later provider is asked.
    return newInstance(reviewManagerProvider.get(), mainRxBusProvider.get(), storeUtilProvider.get(), intentCheckerProvider.get(), preferencesProvider.get());
  }

  public static RateAppViewModel_Factory create(
      Provider<ReviewManager> reviewManagerProvider, Provider<MainRxBus> mainRxBusProvider,
      Provider<StoreUtil> storeUtilProvider, Provider<IntentChecker> intentCheckerProvider,
      Provider<Preferences> preferencesProvider) {
    return new RateAppViewModel_Factory(reviewManagerProvider, mainRxBusProvider, storeUtilProvider, intentCheckerProvider, preferencesProvider);
  }

  /**
   * Builds the view model from plain values without any providers. get() relies on this parameter
   * order.
   */
  public static RateAppViewModel newInstance(ReviewManager reviewManager, MainRxBus mainRxBus,
      StoreUtil storeUtil, IntentChecker intentChecker, Preferences preferences) {
    return new RateAppViewModel(reviewManager, mainRxBus, storeUtil, intentChecker, preferences);
  }
}
