/*
 * Fills the dependency fields of an already constructed BaseApplication for Dagger. The
 * constructor or create stores six providers, and injectMembers later pulls one value from each
 * and hands it to a matching static inject method. Each static method makes a single field
 * assignment, so it can also be called on its own to set one field, for example from a test. The
 * fields are written directly, so they must be visible from this package rather than private.
 */
package cz.garrolix.android;

import cz.garrolix.android.collector.CollectorApi;
import cz.garrolix.android.collector.util.DeviceReportSensor;
import cz.garrolix.android.common.ui.BlurUtil;
import cz.garrolix.android.mobile.core.entity.SessionData;
import cz.garrolix.android.repository.preferences.Preferences;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Its only state is the six providers, fixed at construction; each injectMembers call asks every
 * provider for a value again.
 */
public final class BaseApplication_MembersInjector implements MembersInjector<BaseApplication> {
  private final Provider<SessionData> sessionDataProvider;

  private final Provider<BaseApplication.CrashHandler> crashHandlerProvider;

  private final Provider<Preferences> preferencesProvider;

  private final Provider<CollectorApi> collectorApiProvider;

  private final Provider<DeviceReportSensor> deviceReportSensorProvider;

  private final Provider<BlurUtil> blurUtilProvider;

  public BaseApplication_MembersInjector(Provider<SessionData> sessionDataProvider,
      Provider<BaseApplication.CrashHandler> crashHandlerProvider,
      Provider<Preferences> preferencesProvider, Provider<CollectorApi> collectorApiProvider,
      Provider<DeviceReportSensor> deviceReportSensorProvider,
      Provider<BlurUtil> blurUtilProvider) {
    this.sessionDataProvider = sessionDataProvider;
    this.crashHandlerProvider = crashHandlerProvider;
    this.preferencesProvider = preferencesProvider;
    this.collectorApiProvider = collectorApiProvider;
    this.deviceReportSensorProvider = deviceReportSensorProvider;
    this.blurUtilProvider = blurUtilProvider;
  }

  /**
   * Static entry point with the same parameter order as the constructor; it adds nothing beyond
   * calling it.
   */
  public static MembersInjector<BaseApplication> create(Provider<SessionData> sessionDataProvider,
      Provider<BaseApplication.CrashHandler> crashHandlerProvider,
      Provider<Preferences> preferencesProvider, Provider<CollectorApi> collectorApiProvider,
      Provider<DeviceReportSensor> deviceReportSensorProvider,
      Provider<BlurUtil> blurUtilProvider) {
    return new BaseApplication_MembersInjector(sessionDataProvider, crashHandlerProvider, preferencesProvider, collectorApiProvider, deviceReportSensorProvider, blurUtilProvider);
  }

  /**
   * Fields are set in a fixed order, session data first and the blur utility last, so any provider
   * whose get() has side effects runs in that order. If a get() throws, the earlier fields stay
   * assigned and the later ones are left untouched.
   */
  @Override
  public void injectMembers(BaseApplication instance) {
    injectSessionData(instance, sessionDataProvider.get());
    injectCrashHandler(instance, crashHandlerProvider.get());
    injectPreferences(instance, preferencesProvider.get());
    injectCollectorApi(instance, collectorApiProvider.get());
    injectDeviceReportSensor(instance, deviceReportSensorProvider.get());
    injectBlurUtil(instance, blurUtilProvider.get());
  }

  public static void injectSessionData(BaseApplication instance, SessionData sessionData) {
    instance.sessionData = sessionData;
  }

  public static void injectCrashHandler(BaseApplication instance,
      BaseApplication.CrashHandler crashHandler) {
    instance.crashHandler = crashHandler;
  }

  public static void injectPreferences(BaseApplication instance, Preferences preferences) {
    instance.preferences = preferences;
  }

  public static void injectCollectorApi(BaseApplication instance, CollectorApi collectorApi) {
    instance.collectorApi = collectorApi;
  }

  public static void injectDeviceReportSensor(BaseApplication instance,
      DeviceReportSensor deviceReportSensor) {
    instance.deviceReportSensor = deviceReportSensor;
  }

  public static void injectBlurUtil(BaseApplication instance, BlurUtil blurUtil) {
    instance.blurUtil = blurUtil;
  }
}
