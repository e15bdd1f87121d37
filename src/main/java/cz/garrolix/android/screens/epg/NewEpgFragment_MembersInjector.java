/*
 * Fills the thirteen @Inject fields of NewEpgFragment. The constructor and create only store one
 * Provider per field; injectMembers later pulls one instance from each Provider and passes it to
 * the matching static setter, which assigns it to the fragment's package-visible field. No
 * instance is fetched until injectMembers runs.
 */
package cz.garrolix.android.screens.epg;

import cz.garrolix.android.ChromecastHandler;
import cz.garrolix.android.common.media.controller.MediaController;
import cz.garrolix.android.common.time.EpgEdgeInfo;
import cz.garrolix.android.common.time.TimeInfo;
import cz.garrolix.android.common.translations.StringProvider;
import cz.garrolix.android.common.util.PinBus;
import cz.garrolix.android.common.util.PinInfo;
import cz.garrolix.android.entities.playable.PlayableFactory;
import cz.garrolix.android.mobile.core.util.MainRxBus;
import cz.garrolix.android.mobile.core.util.StyledResourceProvider;
import cz.garrolix.android.repository.channel.ChannelRepository;
import cz.garrolix.android.screens.calendar.CalendarSheetManager;
import cz.garrolix.android.utils.ScheduledTask;

import dagger.MembersInjector;

import javax.inject.Named;
import javax.inject.Provider;

public final class NewEpgFragment_MembersInjector implements MembersInjector<NewEpgFragment> {
  private final Provider<MainRxBus> mainRxBusProvider;

  private final Provider<MediaController> mediaControllerProvider;

  private final Provider<TimeInfo> timeInfoProvider;

  private final Provider<StyledResourceProvider> mStyledResourceProvider;

  private final Provider<PlayableFactory> playableFactoryProvider;

  private final Provider<PinInfo> pinInfoProvider;

  private final Provider<PinBus> pinBusProvider;

  private final Provider<ChromecastHandler> chromecastHandlerProvider;

  private final Provider<ChannelRepository> channelRepositoryProvider;

  /**
   * Also named after its fragment field; it supplies the StringProvider used for day titles and
   * passed to the adapter.
   */
  private final Provider<StringProvider> stringProvider;

  private final Provider<EpgEdgeInfo> epgEdgeInfoProvider;

  private final Provider<CalendarSheetManager> calendarManagerProvider;

  private final Provider<ScheduledTask> mRefreshTaskProvider;

  /**
   * Parameter order follows the fragment's field order; since all thirteen types differ, a
   * misplaced argument fails to compile instead of wiring the wrong object.
   */
  public NewEpgFragment_MembersInjector(Provider<MainRxBus> mainRxBusProvider,
      Provider<MediaController> mediaControllerProvider, Provider<TimeInfo> timeInfoProvider,
      Provider<StyledResourceProvider> mStyledResourceProvider,
      Provider<PlayableFactory> playableFactoryProvider, Provider<PinInfo> pinInfoProvider,
      Provider<PinBus> pinBusProvider, Provider<ChromecastHandler> chromecastHandlerProvider,
      Provider<ChannelRepository> channelRepositoryProvider, Provider<StringProvider> stringProvider,
      Provider<EpgEdgeInfo> epgEdgeInfoProvider, Provider<CalendarSheetManager> calendarManagerProvider,
      Provider<ScheduledTask> mRefreshTaskProvider) {
    this.mainRxBusProvider = mainRxBusProvider;

    this.mediaControllerProvider = mediaControllerProvider;
    this.timeInfoProvider = timeInfoProvider;
    this.mStyledResourceProvider = mStyledResourceProvider;
    this.playableFactoryProvider = playableFactoryProvider;
    this.pinInfoProvider = pinInfoProvider;
    this.pinBusProvider = pinBusProvider;
    this.chromecastHandlerProvider = chromecastHandlerProvider;
    this.channelRepositoryProvider = channelRepositoryProvider;
    this.stringProvider = stringProvider;
    this.epgEdgeInfoProvider = epgEdgeInfoProvider;
    this.calendarManagerProvider = calendarManagerProvider;
    this.mRefreshTaskProvider = mRefreshTaskProvider;
  }

  /**
   * Forwards to the constructor in the same order and returns the result as the MembersInjector
   * interface.
   */
  public static MembersInjector<NewEpgFragment> create(Provider<MainRxBus> mainRxBusProvider,
      Provider<MediaController> mediaControllerProvider, Provider<TimeInfo> timeInfoProvider,
      Provider<StyledResourceProvider> mStyledResourceProvider,
      Provider<PlayableFactory> playableFactoryProvider, Provider<PinInfo> pinInfoProvider,
      Provider<PinBus> pinBusProvider, Provider<ChromecastHandler> chromecastHandlerProvider,
      Provider<ChannelRepository> channelRepositoryProvider,
      Provider<StringProvider> stringProvider, Provider<EpgEdgeInfo> epgEdgeInfoProvider,
      Provider<CalendarSheetManager> calendarManagerProvider,
      Provider<ScheduledTask> mRefreshTaskProvider) {
    return new NewEpgFragment_MembersInjector(mainRxBusProvider, mediaControllerProvider, timeInfoProvider, mStyledResourceProvider, playableFactoryProvider, pinInfoProvider, pinBusProvider, chromecastHandlerProvider, channelRepositoryProvider, stringProvider, epgEdgeInfoProvider, calendarManagerProvider, mRefreshTaskProvider);
  }

  /**
   * get() is called on each Provider for every injection, so a repeated call may assign new
   * instances for unscoped bindings. The fragment reads these fields from onCreateView on, so
   * injection must have run before its view is created.
   */
  @Override
  public void injectMembers(NewEpgFragment instance) {
    injectMainRxBus(instance, mainRxBusProvider.get());
    injectMediaController(instance, mediaControllerProvider.get());
    injectTimeInfo(instance, timeInfoProvider.get());
    injectMStyledResourceProvider(instance, mStyledResourceProvider.get());
    injectPlayableFactory(instance, playableFactoryProvider.get());
    injectPinInfo(instance, pinInfoProvider.get());
    injectPinBus(instance, pinBusProvider.get());
    injectChromecastHandler(instance, chromecastHandlerProvider.get());
    injectChannelRepository(instance, channelRepositoryProvider.get());
    injectStringProvider(instance, stringProvider.get());
    injectEpgEdgeInfo(instance, epgEdgeInfoProvider.get());
    injectCalendarManager(instance, calendarManagerProvider.get());
    // This ScheduledTask is the one the fragment starts in onCreateView and cancels when hidden or
    // in onDestroyView.
    injectMRefreshTask(instance, mRefreshTaskProvider.get());
  }

  /**
   * Each static setter writes a package-visible fragment field directly, so those fields cannot be
   * private and this class must stay in the fragment's package.
   */
  public static void injectMainRxBus(NewEpgFragment instance, MainRxBus mainRxBus) {
    instance.mainRxBus = mainRxBus;
  }

  public static void injectMediaController(NewEpgFragment instance,
      MediaController mediaController) {
    // Read in onCreateView for the current playback handed to the adapter.
    instance.mediaController = mediaController;
  }

  public static void injectTimeInfo(NewEpgFragment instance, TimeInfo timeInfo) {
    instance.timeInfo = timeInfo;
  }

  @Named("activity")
  public static void injectMStyledResourceProvider(NewEpgFragment instance,
      StyledResourceProvider mStyledResourceProvider) {
    instance.mStyledResourceProvider = mStyledResourceProvider;
  }

  public static void injectPlayableFactory(NewEpgFragment instance,
      PlayableFactory playableFactory) {
    instance.playableFactory = playableFactory;
  }

  public static void injectPinInfo(NewEpgFragment instance, PinInfo pinInfo) {
    // Passed into the adapter; the fragment reacts to PIN unlocks through pinBus instead.
    instance.pinInfo = pinInfo;
  }

  public static void injectPinBus(NewEpgFragment instance, PinBus pinBus) {
    instance.pinBus = pinBus;
  }

  public static void injectChromecastHandler(NewEpgFragment instance,
      ChromecastHandler chromecastHandler) {
    // Consulted only by the home-button handler, which skips its reset while casting.
    instance.chromecastHandler = chromecastHandler;
  }

  public static void injectChannelRepository(NewEpgFragment instance,
      ChannelRepository channelRepository) {
    instance.channelRepository = channelRepository;
  }

  public static void injectStringProvider(NewEpgFragment instance, StringProvider stringProvider) {
    instance.stringProvider = stringProvider;
  }

  public static void injectEpgEdgeInfo(NewEpgFragment instance, EpgEdgeInfo epgEdgeInfo) {
    // Its left and right edges decide in updateDay whether the previous and next buttons show.
    instance.epgEdgeInfo = epgEdgeInfo;
  }

  public static void injectCalendarManager(NewEpgFragment instance,
      CalendarSheetManager calendarManager) {
    // showSheet opens the picker, and the getSelectedDayChanged stream drives day changes.
    instance.calendarManager = calendarManager;
  }

  public static void injectMRefreshTask(NewEpgFragment instance, ScheduledTask mRefreshTask) {
    instance.mRefreshTask = mRefreshTask;
  }
}
