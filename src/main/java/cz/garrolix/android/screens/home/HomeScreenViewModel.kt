/*
 * Holds the home screen's Compose-facing state: which view to show, a loading flag, visibility and
 * a stream of error texts. A load goes refresh, then fetchHomeScreenData, then getUserInfo, then
 * either initHomeScreenLoad or the disabled state. Automatic refreshes come from onShow, which
 * checks staleness, and from the invalidation, pin-unlock and recording-change streams subscribed
 * in init. All of them pass through checkRefreshStatus, which needs the screen to be visible and
 * applies a debounce. Each row's paged items are cached by category id and invalidated after every
 * successful load. Item clicks become pin-dialog, playback or detail events on the main bus, each
 * carrying collector data.
 */
package cz.garrolix.android.screens.home

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.InvalidatingPagingSourceFactory
import androidx.paging.PagingData
import androidx.paging.cachedIn
import cz.garrolix.android.R
import cz.garrolix.android.api_content.ContentResult
import cz.garrolix.android.auth.AccountInfo
import cz.garrolix.android.collector.model.flowType.MarketingMessageAction
import cz.garrolix.android.collector.reporter.MarketingMessageActionReporter
import cz.garrolix.android.common.time.TimeInfo
import cz.garrolix.android.common.translations.StringProvider
import cz.garrolix.android.common.translations.Translation
import cz.garrolix.android.common.translations.tr
import cz.garrolix.android.common.util.PinBus
import cz.garrolix.android.common.util.PinInfo
import cz.garrolix.android.entities.content.Content
import cz.garrolix.android.entities.context.PlayContext
import cz.garrolix.android.entities.context.determinePlayContext
import cz.garrolix.android.entities.marketing_messages.MarketingMessage
import cz.garrolix.android.entities.playable.Playable
import cz.garrolix.android.entities.userinfo.UserInfo
import cz.garrolix.android.mobile.core.entity.PinArgs
import cz.garrolix.android.mobile.core.entity.SessionData
import cz.garrolix.android.mobile.core.event.DetailEvent
import cz.garrolix.android.mobile.core.event.RequestPlaybackEvent
import cz.garrolix.android.mobile.core.util.MainRxBus
import cz.garrolix.android.mobile.core.util.ScreenType
import cz.garrolix.android.repository.ContentRepository
import cz.garrolix.android.repository.PvrRepository
import cz.garrolix.android.repository.UserRepository
import cz.garrolix.android.repository.paging.CategoryPagingInitSource
import cz.garrolix.android.repository.paging.ContentCategoryPager
import cz.garrolix.android.repository.paging.unique
import cz.garrolix.android.repository.preferences.Preferences
import cz.garrolix.android.repository.service.InvalidationService
import cz.garrolix.android.screens.rate_app.canShowRateDialogHomeScreen
import cz.garrolix.android.util.extensions.getSeconds
import cz.garrolix.android.util.initPageCount
import cz.garrolix.android.utils.collector.CollectorPlayAction
import cz.garrolix.android.utils.collector.PlayCollectorData
import cz.garrolix.android.utils.collector.SourcePlay
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import io.reactivex.disposables.CompositeDisposable
import io.sentry.Sentry
import io.sentry.SentryEvent
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.rx2.await
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * onShow forces a refresh only when the last successful load is older than this many milliseconds,
 * or when no load time is recorded.
 */
private const val HS_AUTO_REFRESH_DURATION = 1800_000L      // 30 min

/**
 * Milliseconds that a refresh job stays active after it starts a fetch. While that job is active,
 * checkRefreshStatus starts no other refresh, so a burst of events within 2 s collapses into one
 * load.
 */
private const val HS_REFRESH_DEBOUNCE = 2_000L

/**
 * Loading lasts until the first user-info result. Enabled carries the section list. Disabled
 * carries the partner logo, which is an empty string when no logo is present.
 */
sealed class HomeScreenState {
    object Loading : HomeScreenState()
    class Enabled(val sections: List<Content>) : HomeScreenState()
    class Disabled(val logo: String) : HomeScreenState()
}

/**
 * The cached paged items of one home row and the factory whose invalidate() reloads them.
 */
class SectionState(val flow: Flow<PagingData<Content>>, val invalidationSource: InvalidatingPagingSourceFactory<Int, Content>)

@HiltViewModel
class HomeScreenViewModel @Inject constructor(
    @ApplicationContext private val appContext: Context,
    private val contentRepository: ContentRepository,
    private val mainRxBus: MainRxBus,
    private val pinBus: PinBus,
    private val sessionData: SessionData,
    private val preferences: Preferences,
    private val timeInfo: TimeInfo,
    private val userRepository: UserRepository,
    private val pinInfo: PinInfo,
    private val pvrRepository: PvrRepository,
    private val accountInfo: AccountInfo,
    private val marketingMessageActionReporter: MarketingMessageActionReporter,
    private val invalidationService: InvalidationService,
    private val contentCategoryPagerFactory: ContentCategoryPager.Factory,
    val stringProvider: StringProvider
) : ViewModel() {

    /**
     * This is replaced only by a successful load or by the disabled state. A failed load therefore
     * leaves the previous sections on screen.
     */
    val screenState: MutableState<HomeScreenState> = mutableStateOf<HomeScreenState>(HomeScreenState.Loading)
    /**
     * Set to true while initHomeScreenLoad runs, and set back to false on each completed fetch
     * path. endRefreshWhenIdle reads it to decide whether to stop the spinner.
     */
    val loadingState = mutableStateOf(false)
    /**
     * Wall-clock milliseconds of the last successful load; 0 makes the next onShow refresh. For
     * example, after a load at time T, showing the screen at T + 31 min passes the staleness
     * check, but showing it at T + 29 min does not.
     */
    private var lastRefreshTimestampState: Long = 0

    /**
     * Cancelled before each new fetch, so only the latest fetch can write screen state.
     */
    private var fetchHomeScreenJob: Job? = null
    /**
     * A new refresh may start only when this job is null or no longer active.
     */
    private var refreshHomeScreenJob: Job? = null

    /**
     * Entries are created lazily by getSectionFlow. On each successful load they are invalidated,
     * not recreated.
     */
    private var sectionsState = mutableMapOf<String, SectionState>()
    /**
     * A single init source shared by every pager this view model builds. initHomeScreenLoad hands
     * it the latest section list.
     */
    private val categoryPagingInitSource = CategoryPagingInitSource()

    // true when screen is visible, false otherwise
    var screenVisibleState = mutableStateOf(false)
        /**
         * Written only by onShow and onHide. checkRefreshStatus reads it to choose between
         * starting a refresh and clearing the timestamp.
         */
        private set

    /**
     * Builds a category's pager on first request and returns the same cached flow afterwards; a
     * null id yields an empty flow. isAutoRefreshable matters only when the pager is built, so
     * later calls with a different value get the existing flow. Because of cachedIn, a UI that
     * collects again reuses the loaded pages instead of reloading.
     */
    fun getSectionFlow(
        category: Content,
        isAutoRefreshable: Boolean
    ): Flow<PagingData<Content>> {
        val categoryId = category.id ?: return emptyFlow()
        if (!sectionsState.containsKey(categoryId)) {
            val pager = contentCategoryPagerFactory.create(
                categoryId,
                initPageCount,
                isAutoRefreshable,
                categoryPagingInitSource
            )
            sectionsState[categoryId] = SectionState(
                flow = pager.pager.flow.unique().cachedIn(viewModelScope),
                invalidationSource = pager.pagingSourceFactory
            )
        }
        return sectionsState[categoryId]?.flow ?: emptyFlow()
    }

    /**
     * This flow has no replay and no buffer. An error emitted while nothing collects is dropped,
     * and with a collector present, emit suspends until the value is taken. That is why
     * non-suspending callers launch a coroutine to emit.
     */
    private val _errorEvent = MutableSharedFlow<String>()
    val errorEvent: SharedFlow<String> = _errorEvent.asSharedFlow()

    /**
     * Its size doubles as the flag that shows init has already subscribed.
     */
    private val disposables = CompositeDisposable()

    /**
     * Disposing here stops the event streams from calling checkRefreshStatus after the view model
     * is cleared.
     */
    override fun onCleared() {
        disposables.clear()
        super.onCleared()
    }

    fun init() {
        // The fragment calls this each time its view is created; the view model subscribes once.
        if (disposables.size() > 0) return
        // Each of these three streams asks for a refresh with refreshAllowed left true. While the
        // screen is hidden, the request only clears the timestamp, so the next onShow reloads.
        disposables.addAll(
            invalidationService.homeScreenInvalidation
                .subscribe {
                    checkRefreshStatus()
                },
            pinBus.pinUnlockedEvent
                .subscribe {
                    checkRefreshStatus()
                },
            pvrRepository.pvrChangedMessage
                .subscribe {
                    checkRefreshStatus()
                }
        )

        // Empty translations combined with a cached user account counts as an invalid state. The
        // user gets a localized sync error, and an event is sent to Sentry.
        if (stringProvider.isEmpty() && accountInfo.isUserCached) {
            viewModelScope.launch {
                _errorEvent.emit(appContext.resources.getString(R.string.translations_sync_failed))
            }
            Sentry.captureEvent(
                SentryEvent(
                    IllegalStateException("Personigo in invalid state.")
                )
            )
        }
    }

    /**
     * Each call cancels any fetch still running and starts a new one.
     */
    fun refresh() {
        fetchHomeScreenData()
    }

    /**
     * An item with a legacy playable starts playback; any other item opens its detail screen.
     */
    fun onItemClicked(item: Content, section: Content, itemPosition: Int) {
        val playable = item.legacyPlayable
        if(playable != null) {
            playContent(item, section, itemPosition, playable)
        } else {
            openDetail(item, section, itemPosition)
        }
    }

    /**
     * A null user info means getUserInfo already reported the failure, so the job simply ends.
     */
    private fun fetchHomeScreenData() {
        fetchHomeScreenJob?.cancel()
        fetchHomeScreenJob = viewModelScope.launch {
            val userInfo = getUserInfo() ?: return@launch

            if (userInfo.isHomeScreenEnabled) {
                initHomeScreenLoad()
            } else {
                setHomeScreenIntoDisabledState(userInfo)
            }
        }
    }

    // first load
    private suspend fun initHomeScreenLoad() {
        loadingState.value = true

        val currentTime = timeInfo.now.getSeconds()
        when (val homeScreenResult = contentRepository.getHomeScreen(initPageCount, currentTime, currentTime)) {
            is ContentResult.Success -> {
                // Only a success moves the timestamp, so after an error the staleness check still
                // counts from the last successful load.
                lastRefreshTimestampState = System.currentTimeMillis()

                // Missing sub-items give an empty list, which still produces an Enabled state with
                // no rows.
                val sections = homeScreenResult.data.subItems?.uniqueNodes.orEmpty()

                // The shared source receives the new sections before the existing rows are
                // invalidated. Any reload started by the invalidation therefore runs after the
                // source is updated. Rows without a pager yet are built later by getSectionFlow.
                categoryPagingInitSource.setSections(sections)
                screenState.value = HomeScreenState.Enabled(sections = sections)
                sectionsState.entries.forEach {
                    it.value.invalidationSource.invalidate()
                }

                loadingState.value = false
            }

            is ContentResult.Error -> {
                // Screen state is left unchanged, so the last loaded sections stay visible under
                // the error.
                loadingState.value = false
                _errorEvent.emit(homeScreenResult.errorData.errorMessage)

            }
        }
    }

    private fun setHomeScreenIntoDisabledState(userInfo: UserInfo) {
        loadingState.value = false
        screenState.value = HomeScreenState.Disabled(userInfo.partner?.logo.orEmpty())
    }

    /**
     * Awaits the Rx user-info call on Dispatchers.IO. Cancellation is rethrown, so a fetch
     * cancelled by fetchHomeScreenData stops instead of being reported as an error. Any other
     * failure is logged, clears the loading flag, emits its message if it has one, and returns
     * null.
     */
    private suspend fun getUserInfo(): UserInfo? {
        return try {
            withContext(Dispatchers.IO) {
                userRepository.getUserInfo().await()
            }
        } catch (ex: CancellationException) {
            throw ex
        } catch (ex: Throwable) {
            Timber.e(ex)
            loadingState.value = false
            ex.message?.let {
                _errorEvent.emit(it)
            }
            null
        }
    }

    /**
     * Pin-protected content while the pin is locked opens the pin dialog, carrying the parcelized
     * playable and the collector data needed to resume. Otherwise, content that cannot be played
     * emits a translated error instead of a playback request.
     */
    private fun playContent(item: Content, section: Content, itemPosition: Int, playable: Playable) {
        val isPinProtected = playable.isPinProtected

        if (isPinProtected && !pinInfo.isPinUnlocked) {
            mainRxBus.showPinDialogEvent.post(
                PinArgs.ParentalLock.Content(
                    playable = playable.parcelize(),
                    screenType = ScreenType.VIDEO,
                    sourcePlay = SourcePlay.HOME_SCREEN,
                    showId = item.showMeta?.mdbTitleID,
                    homeScreenPlayCollectorData = getHomeScreenPlayData(section, item.id.orEmpty(), itemPosition)
                )
            )
        } else {
            if (playable.canBePlayed) {
                mainRxBus.requestPlaybackEvent.post(createRequestPlaybackEvent(playable, item, section, itemPosition))
            } else {
                viewModelScope.launch {
                    _errorEvent.emit(stringProvider.tr(Translation.YOU_CANT_PLAY_THIS_PROGRAM))
                }
            }
        }
    }

    /**
     * A playable whose play context cannot be determined falls back to BROADCAST_EVENT.
     */
    private fun createRequestPlaybackEvent(
        playable: Playable,
        item: Content,
        section: Content,
        itemPosition: Int
    ) = RequestPlaybackEvent(
        playable = playable,
        playContext = playable.determinePlayContext() ?: PlayContext.BROADCAST_EVENT,
        collectorData = PlayCollectorData.SourcePlayCollectorData(
            sourcePlay = SourcePlay.HOME_SCREEN,
            sourceId = item.id.orEmpty(),
            mdbTitleID = item.showMeta?.mdbTitleID,
            homeScreenPlayCollectorData = getHomeScreenPlayData(section, item.id.orEmpty(), itemPosition)
        )
    )

    /**
     * Does nothing unless both the item and the section have ids. The source is picked in this
     * order: a recommendation id, then the bookmarkContent section, then the home screen. A
     * bookmarkContent section that has a recommendation id is therefore reported as
     * RECOMMENDATION.
     */
    private fun openDetail(item: Content, section: Content, itemPosition: Int) {
        val eventId = item.id ?: return
        val sectionId = section.id ?: return

        val sourcePlay = if (section.recommendationMeta?.recommID != null) {
            SourcePlay.RECOMMENDATION
        } else if (sectionId == "bookmarkContent") {
            SourcePlay.BOOKMARK
        } else {
            SourcePlay.HOME_SCREEN
        }

        mainRxBus.openDetailEvent.post(
            DetailEvent(
                id = eventId,
                playCollectorData = PlayCollectorData.SourcePlayCollectorData(
                    sourcePlay = sourcePlay,
                    sourceId = eventId,
                    mdbTitleID = item.showMeta?.mdbTitleID,
                    recommId = section.recommendationMeta?.recommID,
                    homeScreenPlayCollectorData = getHomeScreenPlayData(section, eventId, itemPosition)
                )
            )
        )
    }

    val secondsNow: Float get() = timeInfo.now.getSeconds()

    /**
     * Refreshes only if nothing has loaded yet, the timestamp was cleared while the screen was
     * hidden, or the last load is older than HS_AUTO_REFRESH_DURATION.
     */
    fun onShow() {
        screenVisibleState.value = true
        checkRefreshStatus(
            lastRefreshTimestampState == 0L || System.currentTimeMillis() > lastRefreshTimestampState + HS_AUTO_REFRESH_DURATION
        )
    }

    suspend fun trackScreenView() {
        Sentry.addBreadcrumb("Home screen shown", "navigation")
    }

    /**
     * Only clears visibility. The next onShow decides from the timestamp whether to refresh.
     */
    fun onHide() {
        screenVisibleState.value = false
    }

    /**
     * The refresh job calls refresh, which launches its own fetch job, and then stays alive for
     * HS_REFRESH_DEBOUNCE; calls during that window do nothing. If the screen is hidden, the
     * timestamp is cleared instead. If the screen is visible but the refresh is blocked, nothing
     * changes.
     */
    private fun checkRefreshStatus(refreshAllowed: Boolean = true) {
        val canStartRefresh = refreshAllowed && (refreshHomeScreenJob == null || refreshHomeScreenJob?.isActive == false)

        if (screenVisibleState.value && canStartRefresh){
            refreshHomeScreenJob = viewModelScope.launch {
                refresh()
                delay(HS_REFRESH_DEBOUNCE)
            }
        } else if (!screenVisibleState.value) {
            lastRefreshTimestampState = 0
        }
    }

    /**
     * The continueWatching section reports CONTINUE_PLAYING and any other section reports PLAY.
     * rowNumber is the item position exactly as the caller passed it.
     */
    private fun getHomeScreenPlayData(section: Content, itemId: String, itemPosition: Int): PlayCollectorData.HomeScreenPlayCollectorData {
        val sectionId = section.id.orEmpty()
        val action = (if (sectionId == "continueWatching") { CollectorPlayAction.CONTINUE_PLAYING } else { CollectorPlayAction.PLAY })

        return PlayCollectorData.HomeScreenPlayCollectorData(
            eventId = itemId,
            categoryId = sectionId,
            rowNumber = itemPosition,
            categoryNumber = getCategoryPosition(sectionId),
            action = action.id
        )
    }

    /**
     * Returns the zero-based index of the category in the Enabled section list. An unknown id or
     * any state other than Enabled also gives 0, the same value as the first section. For example,
     * sections a, b, c give 2 for c and 0 for x.
     */
    private fun getCategoryPosition(categoryId: String): Int {
        val state = screenState.value
        if (state is HomeScreenState.Enabled) {
            val sectionIndex = state.sections?.indexOfFirst { content ->
                content.id == categoryId
            } ?: -1
            return if (sectionIndex == -1) { 0 } else { sectionIndex }
        } else {
            return 0
        }
    }

    /**
     * A null message is ignored. The action id comes from the collector utilities type, written
     * with its full name because the imported simple name refers to the model class.
     */
    fun discardOverlayMessage(message: MarketingMessage?) {
        message ?: return
        marketingMessageActionReporter.report(
            MarketingMessageAction(
                messageId = message.id,
                sourceId = SourcePlay.HOME_SCREEN.id,
                action = cz.garrolix.android.utils.collector.MarketingMessageAction.DISCARDED.id
            )
        )
    }

    /**
     * Runs once per session; isFirstCheck is cleared before anything else. The stored start count
     * is read first, the rate check runs, and then the count read earlier plus one is written
     * back. For example, with 4 stored, the check runs and then 5 is stored.
     */
    fun setupRateMessage() {
        if (!sessionData.isFirstCheck) {
            return
        }

        sessionData.isFirstCheck = false

        val currentStartCount = preferences.startCount

        if (preferences.canShowRateDialogHomeScreen()) {
            showRateAppBottomSheet()
        }

        preferences.startCount = currentStartCount + 1
    }

    /**
     * If the view model is cleared within the 3 s delay, viewModelScope cancels the coroutine and
     * no event is posted.
     */
    private fun showRateAppBottomSheet() {
        viewModelScope.launch {
            delay(3000)
            mainRxBus.showRateAppBottomSheetEvent.post()
        }
    }
}
