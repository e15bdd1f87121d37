/*
 * Builds MainActivityViewModel instances for Dagger's Factory interface from 27 dependency
 * providers that are held one per field. The constructor or the static create method only stores
 * the providers; nothing is resolved until get() runs. Each get() call asks every provider for a
 * value in the fixed constructor order and hands the results to newInstance, which calls the view
 * model constructor. Callers that already hold resolved dependencies can skip the providers and
 * call newInstance directly. The factory keeps no other state, so one factory can serve repeated
 * get() calls, and each call yields a separate view model object.
 */
package cz.garrolix.android.activity;

import android.content.Context;

import cz.garrolix.android.auth.AccountInfo;
import cz.garrolix.android.collector.CollectorApi;
import cz.garrolix.android.common.time.TimeUtil;
import cz.garrolix.android.drm.DrmInfo;
import cz.garrolix.android.entities.playable.PlayableFactory;
import cz.garrolix.android.mobile.core.account.AccountManagerUtil;
import cz.garrolix.android.mobile.core.util.MainRxBus;
import cz.garrolix.android.preferences.AccountPreferences;
import cz.garrolix.android.repository.MiscRepository;
import cz.garrolix.android.repository.SettingsRepository;
import cz.garrolix.android.repository.UserRepository;
import cz.garrolix.android.repository.VodRepository;
import cz.garrolix.android.repository.base.BaseRepository;
import cz.garrolix.android.repository.channel.ChannelRepository;
import cz.garrolix.android.repository.channel.IpChannelRepository;
import cz.garrolix.android.repository.epg.EpgRepository;
import cz.garrolix.android.repository.fcm.FirebaseMessagingRepository;
import cz.garrolix.android.repository.preferences.Preferences;
import cz.garrolix.android.repository.profile.ProfileInfo;
import cz.garrolix.android.repository.service.PinLockManager;
import cz.garrolix.android.repository.service.UserService;
import cz.garrolix.android.resourceinfo.CpuUsageTracker;
import cz.garrolix.android.resourceinfo.HwInfo;
import cz.garrolix.android.utils.netinfo.NetInfo;
import cz.garrolix.android.vast.nielsen.NielsenCollector;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MainActivityViewModel_Factory implements Factory<MainActivityViewModel> {
  /**
   * Each field stores only a Provider and never a resolved value, so whether get() hands back a
   * shared or a fresh dependency depends on that provider and not on this class.
   */
  private final Provider<Context> appContextProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<EpgRepository> epgRepositoryProvider;

  private final Provider<MiscRepository> miscRepositoryProvider;

  private final Provider<VodRepository> vodRepositoryProvider;

  private final Provider<UserService> userServiceProvider;

  private final Provider<TimeUtil> timeUtilProvider;

  private final Provider<MainRxBus> mainRxBusProvider;

  private final Provider<BaseRepository> baseRepositoryProvider;

  private final Provider<PlayableFactory> playableFactoryProvider;

  private final Provider<DrmInfo> drmInfoProvider;

  private final Provider<CollectorApi> collectorApiProvider;

  /**
   * The Boolean from this provider is unboxed into the primitive boolean parameter of newInstance,
   * so a provider that yields null throws a NullPointerException inside get().
   */
  private final Provider<Boolean> isPictureInPictureEnabledProvider;

  private final Provider<HwInfo> hwInfoProvider;

  private final Provider<CpuUsageTracker> cpuUsageTrackerProvider;

  private final Provider<SettingsRepository> settingsRepositoryProvider;

  private final Provider<ChannelRepository> channelRepositoryProvider;

  private final Provider<IpChannelRepository> ipChannelRepositoryProvider;

  private final Provider<NetInfo> netInfoProvider;

  private final Provider<PinLockManager> pinLockManagerProvider;

  private final Provider<AccountPreferences> accountPreferencesProvider;

  private final Provider<AccountManagerUtil> accountManagerUtilProvider;

  private final Provider<ProfileInfo> profileInfoProvider;

  private final Provider<NielsenCollector> nielsenCollectorProvider;

  private final Provider<Preferences> preferencesProvider;

  private final Provider<FirebaseMessagingRepository> fcmRepositoryProvider;

  private final Provider<AccountInfo> accountInfoProvider;

  /**
   * Providers are stored as given with no checks. A null provider therefore goes unnoticed here
   * and shows up only as a NullPointerException when get() dereferences it. The parameter order
   * must stay aligned with create and with the argument order used in get().
   */
  public MainActivityViewModel_Factory(Provider<Context> appContextProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<EpgRepository> epgRepositoryProvider, Provider<MiscRepository> miscRepositoryProvider,
      Provider<VodRepository> vodRepositoryProvider, Provider<UserService> userServiceProvider,
      Provider<TimeUtil> timeUtilProvider, Provider<MainRxBus> mainRxBusProvider,
      Provider<BaseRepository> baseRepositoryProvider,
      Provider<PlayableFactory> playableFactoryProvider, Provider<DrmInfo> drmInfoProvider,
      Provider<CollectorApi> collectorApiProvider,
      Provider<Boolean> isPictureInPictureEnabledProvider, Provider<HwInfo> hwInfoProvider,
      Provider<CpuUsageTracker> cpuUsageTrackerProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<ChannelRepository> channelRepositoryProvider,
      Provider<IpChannelRepository> ipChannelRepositoryProvider, Provider<NetInfo> netInfoProvider,
      Provider<PinLockManager> pinLockManagerProvider,
      Provider<AccountPreferences> accountPreferencesProvider,
      Provider<AccountManagerUtil> accountManagerUtilProvider,
      Provider<ProfileInfo> profileInfoProvider, Provider<NielsenCollector> nielsenCollectorProvider,
      Provider<Preferences> preferencesProvider,
      Provider<FirebaseMessagingRepository> fcmRepositoryProvider,
      Provider<AccountInfo> accountInfoProvider) {
    // The assignments follow the parameter order one to one. Each field is final, so a factory's
    // providers cannot be replaced after construction.
    this.appContextProvider = appContextProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.epgRepositoryProvider = epgRepositoryProvider;
    this.miscRepositoryProvider = miscRepositoryProvider;
    this.vodRepositoryProvider = vodRepositoryProvider;
    this.userServiceProvider = userServiceProvider;
    this.timeUtilProvider = timeUtilProvider;
    this.mainRxBusProvider = mainRxBusProvider;
    this.baseRepositoryProvider = baseRepositoryProvider;
    this.playableFactoryProvider = playableFactoryProvider;
    this.drmInfoProvider = drmInfoProvider;
    this.collectorApiProvider = collectorApiProvider;
    this.isPictureInPictureEnabledProvider = isPictureInPictureEnabledProvider;
    this.hwInfoProvider = hwInfoProvider;
    this.cpuUsageTrackerProvider = cpuUsageTrackerProvider;
    this.settingsRepositoryProvider = settingsRepositoryProvider;
    this.channelRepositoryProvider = channelRepositoryProvider;
    this.ipChannelRepositoryProvider = ipChannelRepositoryProvider;
    this.netInfoProvider = netInfoProvider;
    this.pinLockManagerProvider = pinLockManagerProvider;
    this.accountPreferencesProvider = accountPreferencesProvider;
    this.accountManagerUtilProvider = accountManagerUtilProvider;
    this.profileInfoProvider = profileInfoProvider;
    this.nielsenCollectorProvider = nielsenCollectorProvider;
    this.preferencesProvider = preferencesProvider;
    this.fcmRepositoryProvider = fcmRepositoryProvider;
    this.accountInfoProvider = accountInfoProvider;
  }

  /**
   * Each call builds a new view model. For example, two get() calls on the same factory produce
   * two distinct MainActivityViewModel objects, even when every provider returns the same shared
   * dependency.
   */
  @Override
  public MainActivityViewModel get() {
    // Java evaluates arguments left to right, so the providers run in the listed order, from
    // appContextProvider to accountInfoProvider. If one of them throws, the later providers are
    // never called and no view model is built. The isPictureInPictureEnabled value is unboxed at
    // this point.
    return newInstance(appContextProvider.get(), userRepositoryProvider.get(), epgRepositoryProvider.get(), miscRepositoryProvider.get(), vodRepositoryProvider.get(), userServiceProvider.get(), timeUtilProvider.get(), mainRxBusProvider.get(), baseRepositoryProvider.get(), playableFactoryProvider.get(), drmInfoProvider.get(), collectorApiProvider.get(), isPictureInPictureEnabledProvider.get(), hwInfoProvider.get(), cpuUsageTrackerProvider.get(), settingsRepositoryProvider.get(), channelRepositoryProvider.get(), ipChannelRepositoryProvider.get(), netInfoProvider.get(), pinLockManagerProvider.get(), accountPreferencesProvider.get(), accountManagerUtilProvider.get(), profileInfoProvider.get(), nielsenCollectorProvider.get(), preferencesProvider.get(), fcmRepositoryProvider.get(), accountInfoProvider.get());
  }

  /**
   * Static entry point that takes the same 27 providers in the same order as the constructor and
   * only forwards them. Keeping both signatures identical lets a dependency be added by editing
   * the constructor, create, get and newInstance together.
   */
  public static MainActivityViewModel_Factory create(Provider<Context> appContextProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<EpgRepository> epgRepositoryProvider, Provider<MiscRepository> miscRepositoryProvider,
      Provider<VodRepository> vodRepositoryProvider, Provider<UserService> userServiceProvider,
      Provider<TimeUtil> timeUtilProvider, Provider<MainRxBus> mainRxBusProvider,
      Provider<BaseRepository> baseRepositoryProvider,
      Provider<PlayableFactory> playableFactoryProvider, Provider<DrmInfo> drmInfoProvider,
      Provider<CollectorApi> collectorApiProvider,
      Provider<Boolean> isPictureInPictureEnabledProvider, Provider<HwInfo> hwInfoProvider,
      Provider<CpuUsageTracker> cpuUsageTrackerProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<ChannelRepository> channelRepositoryProvider,
      Provider<IpChannelRepository> ipChannelRepositoryProvider, Provider<NetInfo> netInfoProvider,
      Provider<PinLockManager> pinLockManagerProvider,
      Provider<AccountPreferences> accountPreferencesProvider,
      Provider<AccountManagerUtil> accountManagerUtilProvider,
      Provider<ProfileInfo> profileInfoProvider, Provider<NielsenCollector> nielsenCollectorProvider,
      Provider<Preferences> preferencesProvider,
      Provider<FirebaseMessagingRepository> fcmRepositoryProvider,
      Provider<AccountInfo> accountInfoProvider) {
    // Returns a new factory on every call, with no caching, so two create calls with the same
    // providers give two independent factories that behave the same way.
    return new MainActivityViewModel_Factory(appContextProvider, userRepositoryProvider, epgRepositoryProvider, miscRepositoryProvider, vodRepositoryProvider, userServiceProvider, timeUtilProvider, mainRxBusProvider, baseRepositoryProvider, playableFactoryProvider, drmInfoProvider, collectorApiProvider, isPictureInPictureEnabledProvider, hwInfoProvider, cpuUsageTrackerProvider, settingsRepositoryProvider, channelRepositoryProvider, ipChannelRepositoryProvider, netInfoProvider, pinLockManagerProvider, accountPreferencesProvider, accountManagerUtilProvider, profileInfoProvider, nielsenCollectorProvider, preferencesProvider, fcmRepositoryProvider, accountInfoProvider);
  }

  /**
   * Takes already-resolved values instead of providers, which lets get() and other callers share
   * one construction path. Each parameter type appears only once in the list, so a swapped
   * argument in this call chain fails to compile rather than silently passing a wrong dependency.
   */
  public static MainActivityViewModel newInstance(Context appContext, UserRepository userRepository,
      EpgRepository epgRepository, MiscRepository miscRepository, VodRepository vodRepository,
      UserService userService, TimeUtil timeUtil, MainRxBus mainRxBus,
      BaseRepository baseRepository, PlayableFactory playableFactory, DrmInfo drmInfo,
      CollectorApi collectorApi, boolean isPictureInPictureEnabled, HwInfo hwInfo,
      CpuUsageTracker cpuUsageTracker, SettingsRepository settingsRepository,
      ChannelRepository channelRepository, IpChannelRepository ipChannelRepository,
      NetInfo netInfo, PinLockManager pinLockManager, AccountPreferences accountPreferences,
      AccountManagerUtil accountManagerUtil, ProfileInfo profileInfo,
      NielsenCollector nielsenCollector, Preferences preferences,
      FirebaseMessagingRepository fcmRepository, AccountInfo accountInfo) {
    // Passes all 27 values straight to the view model constructor in the order received, with no
    // conversion or checking. Any validation of nulls or of the picture-in-picture flag happens,
    // if at all, in that constructor.
    return new MainActivityViewModel(appContext, userRepository, epgRepository, miscRepository, vodRepository, userService, timeUtil, mainRxBus, baseRepository, playableFactory, drmInfo, collectorApi, isPictureInPictureEnabled, hwInfo, cpuUsageTracker, settingsRepository, channelRepository, ipChannelRepository, netInfo, pinLockManager, accountPreferences, accountManagerUtil, profileInfo, nielsenCollector, preferences, fcmRepository, accountInfo);
  }
}
