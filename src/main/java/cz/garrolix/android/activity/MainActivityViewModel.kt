/*
 * Holds the main activity's UI state and runs its data loading. Toolbar, drawer, fullscreen,
 * picture-in-picture and connectivity state are LiveData fields seeded from Default, and one-shot
 * outcomes reach the activity through SingleLiveEvent fields. Login runs through processUserLogin:
 * server time is zipped with a session-language change, then loadApp and the playlist load are
 * started. loadApp first loads the EPG, then fetches user info and the DRM result, sets up the
 * collector, starts recurring EPG updates and asks the activity to restore playback. One-off Rx
 * requests go into disposables and recurring EPG schedules into epgDisposables, so the two can be
 * stopped separately; onCleared clears both.
 */
package cz.garrolix.android.activity

import android.content.Context
import android.os.Debug
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.android.gms.cast.MediaInfo
import cz.garrolix.android.R
import cz.garrolix.android.auth.AccountInfo
import cz.garrolix.android.mobile.core.entity.User
import cz.garrolix.android.collector.CollectorApi
import cz.garrolix.android.collector.model.CollectorInfo
import cz.garrolix.android.common.mvvm.SingleLiveEvent
import cz.garrolix.android.common.rx.Rx.Companion.subscribeSingle
import cz.garrolix.android.common.time.TimeUtil
import cz.garrolix.android.drm.DrmInfo
import cz.garrolix.android.drm.DrmRegistrationResult
import cz.garrolix.android.entities.Time
import cz.garrolix.android.entities.context.PlayContext
import cz.garrolix.android.entities.playable.Playable
import cz.garrolix.android.entities.playable.PlayableFactory
import cz.garrolix.android.entities.playbase.Channel
import cz.garrolix.android.entities.playbase.IpProgram
import cz.garrolix.android.entities.playbase.Program
import cz.garrolix.android.entities.profile.Profile
import cz.garrolix.android.entities.userinfo.UserInfo
import cz.garrolix.android.entities.vod.VodCategory
import cz.garrolix.android.entities.vod.VodDatabase
import cz.garrolix.android.mobile.core.account.AccountManagerUtil
import cz.garrolix.android.mobile.core.entity.SessionData
import cz.garrolix.android.mobile.core.event.RequestPlaybackEvent
import cz.garrolix.android.mobile.core.event.ShowMessageEvent
import cz.garrolix.android.mobile.core.util.MainRxBus
import cz.garrolix.android.preferences.AccountPreferences
import cz.garrolix.android.repository.MiscRepository
import cz.garrolix.android.repository.SettingsRepository
import cz.garrolix.android.repository.UserRepository
import cz.garrolix.android.repository.VodRepository
import cz.garrolix.android.repository.base.BaseRepository
import cz.garrolix.android.repository.channel.ChannelRepository
import cz.garrolix.android.repository.channel.IpChannelRepository
import cz.garrolix.android.repository.epg.EpgRepository
import cz.garrolix.android.repository.fcm.FirebaseMessagingRepository
import cz.garrolix.android.repository.preferences.Preferences
import cz.garrolix.android.repository.profile.ProfileInfo
import cz.garrolix.android.repository.service.PinLockManager
import cz.garrolix.android.repository.service.UserService
import cz.garrolix.android.resourceinfo.CpuInfoUnavailableException
import cz.garrolix.android.resourceinfo.CpuUsageInfo
import cz.garrolix.android.resourceinfo.CpuUsageTracker
import cz.garrolix.android.resourceinfo.HwInfo
import cz.garrolix.android.screens.detail_old.adapter.ActionButtonWrapper
import cz.garrolix.android.util.GeneralUtil
import cz.garrolix.android.util.SentryUtil
import cz.garrolix.android.util.ToolbarTitle
import cz.garrolix.android.util.getDesiredLanguageCode
import cz.garrolix.android.utils.collector.PlayCollectorData
import cz.garrolix.android.utils.collector.SourcePlay
import cz.garrolix.android.utils.netinfo.NetInfo
import cz.garrolix.android.vast.nielsen.NielsenCollector
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function
import javax.inject.Inject
import javax.inject.Named
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.rx2.await
import kotlinx.coroutines.withContext
import org.joda.time.DateTime
import org.json.JSONException
import timber.log.Timber

/**
 * Built by Hilt with constructor injection. isPictureInPictureEnabled is the only public injected
 * value, so the activity can read it directly.
 */
@HiltViewModel
class MainActivityViewModel @Inject constructor(
        @ApplicationContext private val appContext: Context,
        private val userRepository: UserRepository,
        private val epgRepository: EpgRepository,
        private val miscRepository: MiscRepository,
        private val vodRepository: VodRepository,
        private val userService: UserService,
        private val timeUtil: TimeUtil,
        private val mainRxBus: MainRxBus,
        private val baseRepository: BaseRepository,
        private val playableFactory: PlayableFactory,
        private val drmInfo: DrmInfo,
        private val collectorApi: CollectorApi,
        @Named("isPictureInPictureEnabled") val isPictureInPictureEnabled: Boolean,
        private val hwInfo: HwInfo,
        private val cpuUsageTracker: CpuUsageTracker,
        private val settingsRepository: SettingsRepository,
        private val channelRepository: ChannelRepository,
        private val ipChannelRepository: IpChannelRepository,
        private val netInfo: NetInfo,
        private val pinLockManager: PinLockManager,
        private val accountPreferences: AccountPreferences,
        private val accountManagerUtil: AccountManagerUtil,
        private val profileInfo: ProfileInfo,
        private val nielsenCollector: NielsenCollector,
        private val preferences: Preferences,
        private val fcmRepository: FirebaseMessagingRepository,
        private val accountInfo: AccountInfo
) : ViewModel() {

    /**
     * Starting values for the LiveData fields below. Each LiveData field of the same name is
     * seeded from one of these values.
     */
    class Default {
        companion object {

            // @formatter:off
            val toolbarTitle : ToolbarTitle = ToolbarTitle(ToolbarTitle.Action.KEEP)
            val toolbarNavigationButtonIcon = ToolbarNavigationButtonIcon.MENU
            val toolbarNavigationButtonAction = ToolbarNavigationButtonAction.OPEN_LEFT_DRAWER
            val toolbarIcons: MutableSet<ToolbarIcon> = mutableSetOf()

            const val isToolbarDisplayed = true
            const val isToolbarOverlapping = false
            const val isInFullscreenMode = false
            const val isInPipMode = false
            const val isLeftDrawerOpenable = true
            const val isRightDrawerOpenable = false
            const val isDisconnectedOverlayVisible = false
            const val isOnMobileData = false
            const val canDisplayMobileDataWarningDialog = false
            // @formatter:on
        }
    }

    /**
     * Which icon the toolbar's navigation button shows. ToolbarNavigationButtonAction sets what a
     * tap on it does.
     */
    enum class ToolbarNavigationButtonIcon {
        NONE,
        BACK_ARROW,
        CROSS,
        MENU
    }

    enum class ToolbarNavigationButtonAction {
        NONE,
        GO_BACK,
        OPEN_LEFT_DRAWER
    }

    /**
     * Toolbar icons with the ids of their menu actions.
     */
    enum class ToolbarIcon(val action: Int) {
        /**
         * Each action is a menu item id, so a menu click can be matched back to its icon.
         */
        HOME(R.id.action_home),
        EPG(R.id.action_epg),
        PROGRAMS(R.id.action_programs),
        MENU(R.id.action_menu)
    }

    /**
     * Read by loadApp: user info is handed to the activity only while this is true, so the
     * activity must keep it in step with its own lifecycle.
     */
    var isResumed = false
    var logout = false
    var logoutOnResume = false

    /**
     * One-off requests. Clearing it in onCleared disposes any request that has not finished yet.
     */
    private val disposables = CompositeDisposable()
    /**
     * Kept apart from disposables so that stopEpgUpdates cancels only the recurring EPG work and
     * leaves other requests running.
     */
    private val epgDisposables = CompositeDisposable()

    val isToolbarDisplayed = MutableLiveData(Default.isToolbarDisplayed)
    val toolbarTitle = MutableLiveData(Default.toolbarTitle)
    /** The minute clock under the toolbar title; apart from toolbarTitle, so a tick keeps the clock running. */
    val toolbarSubtitle = MutableLiveData<String?>()
    val toolbarNavigationButtonIcon = MutableLiveData(Default.toolbarNavigationButtonIcon)
    val toolbarNavigationButtonAction = MutableLiveData(Default.toolbarNavigationButtonAction)
    val toolbarIcons = MutableLiveData(Default.toolbarIcons)
    val isToolbarOverlapping = MutableLiveData(Default.isToolbarOverlapping)
    val isInFullScreenMode = MutableLiveData(Default.isInFullscreenMode)
    val isInPipMode = MutableLiveData(Default.isInPipMode)
    /**
     * Fired when a cast request resolves to no playable, for example a channel id that is missing
     * from the channel map.
     */
    var chromecastTerminatedEvent = SingleLiveEvent.Empty()
    val isLeftDrawerOpenable = MutableLiveData(Default.isLeftDrawerOpenable)
    val isRightDrawerOpenable = MutableLiveData(Default.isRightDrawerOpenable)
    val isDisconnectedOverlayVisible = MutableLiveData(Default.isDisconnectedOverlayVisible)
    val wasOnMobileData = MutableLiveData(Default.isOnMobileData)
    /**
     * Starts false; init switches it to true.
     */
    val canDisplayMobileDataWarningDialog = MutableLiveData(Default.canDisplayMobileDataWarningDialog)

    /**
     * Called as the last step of a successful loadApp.
     */
    val restorePlayback = SingleLiveEvent.Empty()
    val handleUserInfo = SingleLiveEvent.Data<UserInfo>()
    val playlistRefreshedEvent = SingleLiveEvent.Empty()
    val playlistsErrorEvent = SingleLiveEvent.Data<Throwable>()
    /**
     * timedDataSuccess and timedDataError report the outcome of processUserLogin to the activity.
     */
    val timedDataSuccess = SingleLiveEvent.Empty()
    val timedDataError = SingleLiveEvent.Data<Throwable>()
    val showMessageEvent = SingleLiveEvent.Data<ShowMessageEvent>()
    val requestPlaybackEvent = SingleLiveEvent.Data<RequestPlaybackEvent>()
    val vodCategoryListAdapterUpdate = SingleLiveEvent.Data<List<VodCategory>>()
    val logoutEvent = SingleLiveEvent.Empty()
    val shareDialogEvent = SingleLiveEvent.Data<Channel>()

    val channels = MutableLiveData<List<Channel>>()
    val actionButtons = MutableLiveData<List<ActionButtonWrapper>>(listOf())

    /**
     * Both composites are cleared before super.onCleared, so no subscriber can write to LiveData
     * after the view model is gone.
     */
    override fun onCleared() {
        disposables.clear()
        epgDisposables.clear()
        super.onCleared()
    }

    /**
     * Runs the initial PIN lock check, allows the mobile-data warning dialog and passes the
     * preferences to SentryUtil.
     */
    fun init() {
        pinLockManager.initialPinLock()
        canDisplayMobileDataWarningDialog.value = true
        SentryUtil.setParams(preferences)
    }

    /**
     * Sets the local clock offset from the server time. A failure is only logged, so the previous
     * offset stays in use.
     */
    fun syncTime() {
        subscribeSingle(miscRepository.getTime(), {
            timeUtil.synchronizeTime(it.time, it.dateTimeZone)
        }, { Timber.e(it) }, compositeDisposable = disposables)
    }

    /**
     * Returns at once, with no event, when the user has no device id or no password.
     */
    fun removeMobilePairing(user: User) {
        val deviceId = user.deviceId ?: return
        val password = user.password ?: return

        viewModelScope.launch {
            // The FCM token is unregistered only when the device id parses as a Long. This step
            // runs before the pairing is deleted, whether or not the deletion later succeeds.
            deviceId.toLongOrNull()?.let {
                fcmRepository.tryUnregisterCurrentFcmToken(it)
            }

            // If deleting the pairing fails, no logout event is emitted and the error is shown.
            runCatching {
                // The Rx request is awaited on the IO dispatcher. The logout event fires only
                // after it completes without error.
                withContext(Dispatchers.IO) { userService.deletePairing(deviceId, password).await() }
                logoutEvent.call()
            }.onFailure { showMessageEvent.call(ShowMessageEvent(it)) }
        }
    }

    /**
     * Loads the VOD entry by its numeric id, builds a VOD or trailer playable from it and requests
     * playback with home-screen source data. A failed load is shown to the user as a message.
     */
    private fun getChromecastVodEntry(id: String, isTrailer: Boolean) {
        subscribeSingle(vodRepository.getVodEntryChromecast(id.toLong()), { vodEntry ->
            val playable = playableFactory.createVodPlayable(vodEntry, isTrailer)
            requestPlaybackEvent.call(RequestPlaybackEvent(playable, PlayContext.BROADCAST_EVENT, PlayCollectorData.SourcePlayCollectorData(SourcePlay.HOME_SCREEN, playable.getId())))
        }, { message -> showMessageEvent.call(ShowMessageEvent(message)) }, compositeDisposable = disposables)
    }

    /**
     * Reloads playlists after a network change. On success onPlaylistParsed runs; unlike the login
     * variant, the payload is not saved through GeneralUtil.
     */
    fun getPlaylists() {
        Timber.d("onNetworkChange - update playlist")
        subscribeSingle(ipChannelRepository.getPlaylists(), {
            onPlaylistParsed()
        }, { Timber.e(it) }, compositeDisposable = disposables)
    }

    fun processUserLogin(sessionData: SessionData) {
        val time = miscRepository.getTime()
        // If the language change fails with the message "bad lang", the change is retried with the
        // "en" fallback. Any other error becomes false, so a language failure never fails the
        // login.
        val getLang = getLangChangeSingle().onErrorResumeNext { error ->
            if (error.message == "bad lang") {
                getLangChangeSingle(true)
            } else {
                Single.just(false)
            }
        }
        val flattenedCombiner = BiFunction<Time, Boolean, Pair<Time, Boolean>> { timeArg, newLangArg ->
            Pair(timeArg, newLangArg)
        }
        // The zip fails if the time request fails, because getLang cannot fail at this point; the
        // error branch then reports timedDataError.
        val timeLang = Single.zip(time, getLang, flattenedCombiner)

        // Only the time part of the pair is used. The current appLang, which is "en" after a
        // fallback, is saved as the last language, so the next login skips the session-language
        // change. loadApp and the playlist load run asynchronously, so timedDataSuccess fires
        // before either of them finishes.
        subscribeSingle(timeLang, { (timeArg) ->
            preferences.setLastAppLangFlag(preferences.appLang)
            timeUtil.synchronizeTime(timeArg.time, timeArg.dateTimeZone)
            sessionData.isLoggingIn = false
            sessionData.isLoggedIn = true
            loadApp()
            getPlaylistsForLogin()
            timedDataSuccess.call()
        }, { error ->
            sessionData.isLoggingIn = false
            timedDataError.call(error)
        }, compositeDisposable = disposables)
    }

    /**
     * Saves the playlist payload through GeneralUtil before announcing the refresh. An error goes
     * to playlistsErrorEvent instead of only being logged.
     */
    private fun getPlaylistsForLogin() {
        subscribeSingle(ipChannelRepository.getPlaylists(), { payload ->
            GeneralUtil.savePlaylistData(payload)
            playlistRefreshedEvent.call()
        }, {
            playlistsErrorEvent.call(it)
        }, compositeDisposable = disposables)
    }

    private fun loadApp() {
        // The EPG database is purged, if needed, before the initial live segment is loaded.
        val initialLoad = epgRepository.purgeDatabaseIfNeeded().andThen(epgRepository.initialLiveSegmentLoad())
        val zipped = Single.zip(userRepository.getUserInfo(), userRepository.drmRegistrationResult,
                BiFunction<UserInfo, DrmRegistrationResult, Pair<UserInfo, DrmRegistrationResult>> { userInfo, drmRegistrationResult ->
                    Pair(userInfo, drmRegistrationResult) })

        // User info and the DRM result are requested only after the EPG load completes. A failure
        // at any step is only logged, so restorePlayback and the epgParsed post are skipped.
        val chain = initialLoad.andThen(zipped)

        subscribeSingle(chain, { (userInfo, drmRegistrationResult) ->
            nielsenCollector.setUserData(userInfo.id?.toString(), userInfo.device?.id?.toString(),
                    userInfo.activeProfileId?.toString(), userInfo.email)
            drmInfo.setDrmRegistrationResult(drmRegistrationResult)
            if (isResumed) {
                handleUserInfo.call(userInfo)
            }
            // The collector is set up only when the user info carries a collector service.
            userInfo.services.collector?.let { collector ->
                val httpsEndpoint = collector.httpsEndpoint
                val debugCollectorHttpsUrl = preferences.debugCollectorHttpsUrl
                // A debug URL made only of whitespace counts as empty, so the server endpoint is
                // used. Any other debug value replaces the endpoint as stored, without trimming.
                val finalHttpsEndpoint = if (debugCollectorHttpsUrl.trim().isNotEmpty()) debugCollectorHttpsUrl else httpsEndpoint

                val collectorInfo = CollectorInfo(
                        collector.enabled,
                        collector.httpEndpoint,
                        finalHttpsEndpoint,
                        collector.app,
                        collector.clientId,
                        collector.secret)

                collectorApi.setCollector(collectorInfo)
            }
            // Scheduled only after the initial live segment load, because scheduleEpgUpdates does
            // nothing until that segment is initialized.
            scheduleEpgUpdates()
            mainRxBus.epgParsedEvent.post()
            restorePlayback.call()
        }, { Timber.e(it) }, compositeDisposable = disposables)
    }

    fun scheduleEpgUpdates() {
        // Existing schedules are stopped before new ones are added, so repeated calls never run
        // two purge or update schedules at once.
        if (epgRepository.isLiveSegmentInitialized()) {
            stopEpgUpdates()
            epgRepository.scheduleDatabasePurge(epgDisposables)
            epgRepository.scheduleLiveEpgSegmentsUpdate(epgDisposables)
        }
    }

    fun stopEpgUpdates() {
        // clear disposes the scheduled work but keeps the composite usable, so scheduleEpgUpdates
        // can add to it again.
        epgDisposables.clear()
    }

    fun updateVodCategories() {
        subscribeSingle(vodRepository.getCategories(VodDatabase.VOD), {
            vodCategoryListAdapterUpdate.call(it)
        }, { Timber.e(it) }, compositeDisposable = disposables)
    }

    fun getChannels() {
        subscribeSingle(channelRepository.getChannels(), {
            channels.value = it
        }, { Timber.e(it) }, compositeDisposable = disposables)
    }

    fun requestChromecastPlayback(mediaInfo: MediaInfo) {
        // Maps channel id to channel. If ids repeat, associateBy keeps the last channel with that
        // id.
        val channels = channelRepository.getChannels().map(Function { it.associateBy { channel -> channel.id } })

        subscribeSingle(channels, { channelForId ->
            processRequestPlayback(channelForId, mediaInfo)
        }, { Timber.e(it) }, compositeDisposable = disposables)
    }

    fun requestShareDialogData(id: String) {
        subscribeSingle(channelRepository.getChannelById(id), { channel ->
            shareDialogEvent.call(channel)
        }, { Timber.e(it) }, compositeDisposable = disposables)
    }

    // Cast custom data type: 0 live, 1 timeshift, 3 VOD entry
    private fun processRequestPlayback(channels: Map<String, Channel>, mediaInfo: MediaInfo) {
        // Stays -1 when there is no custom data or the type cannot be read, and then neither
        // branch below runs, so nothing is emitted.
        var type = -1
        var isTrailer = false
        var id: String? = null
        val customData = mediaInfo.customData
        var channel: Channel? = null
        var program: Program? = null
        if (customData != null) {
            Timber.d("jsonObject$customData")
            try {
                // The id is read before the type, so a JSON error on the id leaves the type at -1
                // as well.
                id = customData.getString("id")
                type = customData.getInt("type")
                // The trailer flag is read only when vodId is present and not null; otherwise it
                // stays false.
                isTrailer = !customData.isNull("vodId") && customData.getBoolean("trailer")
                // Live casts (type 0) resolve the channel from the id map. For every other type
                // the id takes the form "<channelId>:<...>", and the part before the first colon
                // is the program's channel, resolved from the same map.
                if (type == 0) channel = channels[id]
                else program = IpProgram(id, id!!.split(":").toTypedArray()[0]).also { channel = channels[it.channelId] }
            } catch (e: JSONException) {
                // Values read before the error are kept. For example, a valid id with a bad type
                // leaves the type at -1 and the cast is ignored.
                Timber.e(e, "JSONException in firstCastVideo")
            }
        }
        // Type 3 is tested before the program branch because a type 3 payload also yields a
        // program. A VOD entry must never reach getPlayable, which returns null for any type other
        // than 0 or 1. A live cast has a channel and no program.
        if (type == 3) {
            if (id != null)
                getChromecastVodEntry(id, isTrailer)
        } else if (type == 0 || program != null) {
            val trackPlayable = getPlayable(channel, type, program)
            // The result is null when the channel is missing from the map or the type is other
            // than 0 or 1. For example, a type 2 payload with id "42:abc" builds a program but
            // ends in chromecastTerminatedEvent.
            if (trackPlayable != null) {
                requestPlaybackEvent.call(RequestPlaybackEvent(trackPlayable, PlayContext.BROADCAST_EVENT, PlayCollectorData.SourcePlayCollectorData(SourcePlay.HOME_SCREEN, trackPlayable.getId())))
            } else
                chromecastTerminatedEvent.call()
        }
    }

    /**
     * Type 0 needs only the channel. Type 1 also needs the program; without one the result is
     * null.
     */
    private fun getPlayable(channel: Channel?, type: Int, program: Program?): Playable? {
        if (channel == null)
            return null
        return when (type) {
            0 -> playableFactory.createLivePlayable(channel)
            1 -> program?.let { playableFactory.createTsPlayable(channel, it) }
            else -> null
        }
    }

    /**
     * The caches are cleared when this method is called, which is when the Single is built and not
     * when it is subscribed. The retry path therefore clears them a second time.
     */
    private fun getLangChangeSingle(useDefaultLangFallback: Boolean = false): Single<Boolean> {
        var newLang = getDesiredLanguageCode(preferences)

        // If the desired language already matches the last language sent, the result is false and
        // no request is made.
        return if (preferences.lastAppLangFlag == newLang) {
            Single.just(false)
        } else {
            //clear cache
            settingsRepository.clearCache()
            vodRepository.clearCache()
            // On the fallback path, "en" is also stored as the app language, so the saved language
            // flag matches what the session was switched to.
            if (useDefaultLangFallback) {
                newLang = "en"
                preferences.setAppLang(newLang)
            }
            miscRepository.changeSessionLanguage(newLang)
        }
    }

    fun updateToolbarSubtitleWithClock() {
        // Formats the time as 24-hour hours and minutes in the device's default time zone, for
        // example "14:05".
        toolbarSubtitle.value = DateTime.now().toString("HH:mm")
    }

    fun getMemoryInfo(): Debug.MemoryInfo = hwInfo.memoryInfo

    fun getCpuCoreCount() = hwInfo.cpuCoreCount

    /**
     * Throws CpuInfoUnavailableException when the tracker cannot read CPU usage.
     */
    @Throws(CpuInfoUnavailableException::class)
    fun getCpuUsageInfo(): CpuUsageInfo = cpuUsageTracker.cpuUsageInfo

    fun isDisconnected() = !netInfo.isConnected()

    /**
     * Refreshes the channels LiveData and tells bus listeners that the playlist changed.
     */
    fun onPlaylistParsed() {
        getChannels()
        mainRxBus.playlistParsedEvent.post()
    }

    /**
     * Removes the accounts, tears down the EPG repository, resets the preferences, clears the base
     * cache, drops the DRM registration and clears the account preferences, all synchronously.
     */
    fun doOnLogout() {
        accountManagerUtil.removeAllAccounts()
        epgRepository.destroy()
        preferences.resetPreferences()
        baseRepository.clearCache()
        drmInfo.setDrmRegistrationResult(null)
        accountPreferences.clear()
    }

    fun hideButtonsSheet() {
        // An empty list is what hides the sheet.
        actionButtons.value = listOf()
    }

    /**
     * Any exception thrown while reading the active profile becomes null.
     */
    fun getActiveProfileOrNull(): Profile? = runCatching { profileInfo.activeProfile }.getOrNull()

    /**
     * Registers the FCM token once the notification permission has been granted. This runs in
     * viewModelScope, so the registration is cancelled if the view model is cleared first.
     */
    fun onInitNotificationPermissionGranted() {
        viewModelScope.launch {
            fcmRepository.tryRegisterCurrentFcmToken()
        }
    }
}
