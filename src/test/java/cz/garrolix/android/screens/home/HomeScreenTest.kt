/*
 * Tests the home screen view model and fragment against the back end, setting the favourite
 * channels in setUp before the activity is built. Time moves by idling Robolectric's main looper:
 * until polls a condition, idling 250 ms of looper time and sleeping 20 ms of real time each
 * round, and fails after 30 s of wall clock. shownViewModel brings the view model to its enabled
 * state, section reads one row from that state, and requests counts the server's logged requests
 * that name an action. Compose content is read without a test rule: nodes pushes snapshot changes,
 * runs due main-thread work, lays out and walks the semantics tree, and texts and click work on
 * those nodes.
 */
package cz.garrolix.android.screens.home

import android.os.Looper
import androidx.activity.viewModels
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.paging.PagingSource.LoadParams
import androidx.paging.PagingSource.LoadResult
import cz.garrolix.android.HiltTestActivity
import cz.garrolix.android.R
import cz.garrolix.android.BackendTest
import cz.garrolix.android.resetComposeMainDispatcher
import cz.garrolix.android.common.translations.StringProvider
import cz.garrolix.android.common.translations.Translation
import cz.garrolix.android.common.util.PinBus
import cz.garrolix.android.common.util.PinInfo
import cz.garrolix.android.entities.content.Content
import cz.garrolix.android.entities.playable.PlayableFactory
import cz.garrolix.android.entities.playbase.Channel
import cz.garrolix.android.mobile.core.entity.PinArgs
import cz.garrolix.android.mobile.core.entity.SessionData
import cz.garrolix.android.mobile.core.event.DetailEvent
import cz.garrolix.android.mobile.core.event.RequestPlaybackEvent
import cz.garrolix.android.mobile.core.util.MainRxBus
import cz.garrolix.android.repository.ContentRepository
import cz.garrolix.android.repository.messages.HeartBeatManager
import cz.garrolix.android.repository.paging.CategoryPagingInitSource
import cz.garrolix.android.repository.paging.ContentCategoryPagingSource
import cz.garrolix.android.repository.preferences.Preferences
import cz.garrolix.android.repository.service.InvalidationService
import cz.garrolix.android.utils.collector.PlayCollectorData.HomeScreenPlayCollectorData
import cz.garrolix.android.utils.collector.PlayCollectorData.SourcePlayCollectorData
import dagger.hilt.android.testing.HiltAndroidTest
import dagger.hilt.android.testing.HiltTestApplication
import java.time.Duration
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The home screen against the stub back end: favourites ct1, cinema (PIN) and sport (not allowed).
 * The home package is instrumented so that its clock follows Robolectric's.
 */
@HiltAndroidTest
@Config(application = HiltTestApplication::class, qualifiers = "w400dp-h1400dp", instrumentedPackages = ["cz.garrolix.android.screens.home"])
@RunWith(RobolectricTestRunner::class)
class HomeScreenTest : BackendTest() {
    @Inject lateinit var contentRepository: ContentRepository
    @Inject lateinit var mainRxBus: MainRxBus
    @Inject lateinit var invalidationService: InvalidationService
    @Inject lateinit var pinBus: PinBus
    @Inject lateinit var pinInfo: PinInfo
    @Inject lateinit var heartBeatManager: HeartBeatManager
    @Inject lateinit var preferences: Preferences
    @Inject lateinit var sessionData: SessionData
    @Inject lateinit var stringProvider: StringProvider
    @Inject lateinit var playableFactory: PlayableFactory

    private lateinit var activity: HiltTestActivity

    @Before
    fun setUp() {
        hilt.inject()
        // Runs before pairing and before this test's activity exists.
        resetComposeMainDispatcher()
        pairDevice()
        api.pickFavoriteChannels(listOf(Channel("ct1"), Channel("cinema"), Channel("sport")), 1).blockingFirst()
        activity = Robolectric.buildActivity(HiltTestActivity::class.java).setup().get()
    }

    /**
     * Moves the paused main looper's clock by duration and runs every task that falls due.
     */
    private fun idle(duration: Duration) = shadowOf(Looper.getMainLooper()).idleFor(duration)

    private fun until(condition: () -> Boolean) {
        // A wall-clock deadline: each round moves the looper 250 ms, so 30 s of real time can
        // cover far more looper time.
        val deadline = System.currentTimeMillis() + 30_000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline)
            idle(Duration.ofMillis(250))
            // The short real sleep gives background threads time to progress between rounds.
            Thread.sleep(20)
        }
    }

    /**
     * Counts logged requests whose text contains action, so tests can check how often an endpoint
     * was hit.
     */
    private fun requests(action: String) = backend.server.requests().count { it.contains(action) }

    private fun shownViewModel(): HomeScreenViewModel {
        // Scoped to the activity, so every lookup in a test returns the same instance.
        val viewModel: HomeScreenViewModel by activity.viewModels()
        // init comes before onShow, and only then is the state awaited.
        viewModel.init()
        viewModel.onShow()
        until { viewModel.screenState.value is HomeScreenState.Enabled }
        return viewModel
    }

    private fun HomeScreenViewModel.section(id: String) =
        (screenState.value as HomeScreenState.Enabled).sections.first { it.id == id }

    /** Adds the fragment and lets Android lay out its view once. */
    private fun showFragment() = HomeScreenFragment().also {
        // commitNow attaches the fragment synchronously, so its ComposeView exists on return.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, it).commitNow()
        idle(Duration.ofMillis(100))
    }

    /**
     * The merged semantics nodes the fragment shows, after state changes are announced and a
     * layout pass is made, as the Compose test rule does (Robolectric draws no frames).
     */
    @OptIn(ExperimentalComposeUiApi::class)
    private fun HomeScreenFragment.nodes(): List<SemanticsNode> {
        // Pushes pending snapshot writes to Compose so that recomposition gets scheduled.
        Snapshot.sendApplyNotifications()
        // Runs the tasks already due on the main looper, including that recomposition, without
        // moving the clock.
        idle(Duration.ZERO)
        // The ComposeView's single child is the Compose root view, which implements
        // ViewRootForTest.
        val root = (view as ComposeView).getChildAt(0) as ViewRootForTest
        root.measureAndLayoutForTest()
        val out = mutableListOf<SemanticsNode>()
        fun walk(node: SemanticsNode) {
            out += node
            node.children.forEach(::walk)
        }
        // Depth-first, each parent before its children.
        walk(root.semanticsOwner.rootSemanticsNode)
        return out
    }

    /**
     * The texts of one node, or an empty list when it has none.
     */
    private fun SemanticsNode.texts() = config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text }

    private fun HomeScreenFragment.texts() = nodes().flatMap { it.texts() }

    /**
     * Invokes the node's click action; throws if it has none.
     */
    private fun SemanticsNode.click() = config[SemanticsActions.OnClick].action!!.invoke()

    /**
     * The fragment is driven in one test: Compose keeps the main thread's dispatcher, with the
     * Choreographer of the first test that composed, for the whole run, while Robolectric gives
     * each test a new Choreographer.
     */
    @Test
    fun theFragmentShowsTheRowsAndTheOverlayMessage() {
        val id = backend.server.addMessage("Big match tonight", "The derby at eight", true, null)
        val opened = mutableListOf<Long>()
        mainRxBus.openMarketingMessageDetailEvent.subscribe { opened += it }
        // Started so the server's messages reach overlayMessage, which the fragment shows.
        heartBeatManager.start()
        val fragment = showFragment()
        // The three section titles show once the rows load.
        until { fragment.texts().containsAll(listOf("Favourite channels", "Catch up", "Coming up")) }
        // The first item of the catch-up row, from the state, must appear as text.
        val lastEnded = fragment.viewModel.section("catchUp").subItems!!.nodes.first()
        until { lastEnded.title in fragment.texts() }
        // The fragment initialises the view model: translations are missing for a known user.
        until { activity.getString(R.string.translations_sync_failed) in fragment.texts() }

        // The message box slides in from above; a click opens the message, the close button
        // discards it.
        fun box() = fragment.nodes().firstOrNull { "Big match tonight" in it.texts() }
        // A top of 0 means the box has fully slid in.
        until { box()?.boundsInRoot?.top == 0f }
        box()!!.click()
        // After the click, the opened event carries the message id and the box moves back above
        // the top edge.
        until { opened == listOf(id) && box()!!.boundsInRoot.top < 0f }
        // Opening the message records no message action on the server.
        assertEquals(emptyList<String>(), backend.server.messageActions())
        // The close button is the box's only child with a click action.
        box()!!.children.single { SemanticsActions.OnClick in it.config }.click()
        // Discarding sends one action naming the id, the home_screen place and "discarded".
        until { backend.server.messageActions() == listOf("$id home_screen discarded") }

        // The next heartbeat brings a message shown for one second.
        backend.server.addMessage("Last chance", "The offer ends today", true, 1)
        // Idles 61 s of looper time, past the next heartbeat.
        idle(Duration.ofSeconds(61))
        until { "Last chance" in fragment.texts() }
        // When its display time ends, the overlay clears and the text leaves the screen.
        until { heartBeatManager.overlayMessage.value == null && "Last chance" !in fragment.texts() }
    }

    @Test
    fun refreshesAfterHalfAnHourAndDropsTriggersWithinTwoSeconds() {
        // shownViewModel causes exactly one home screen request.
        val viewModel = shownViewModel()
        idle(Duration.ofSeconds(3))
        // A second onShow a few seconds later makes no new request; the count stays 1.
        viewModel.onShow()
        idle(Duration.ofSeconds(3))
        assertEquals(1, requests("content-home-screen"))

        // Two invalidations posted together cause a single reload.
        invalidationService.homeScreenInvalidation.post()
        invalidationService.homeScreenInvalidation.post()
        until { requests("content-home-screen") == 2 }
        idle(Duration.ofSeconds(3))
        // No further reload follows within the next 3 s.
        assertEquals(2, requests("content-home-screen"))
        // A PIN unlock also reloads.
        pinBus.pinUnlockedEvent.post()
        until { requests("content-home-screen") == 3 }

        // After 31 minutes of looper time, hiding and showing reloads once more.
        idle(Duration.ofMinutes(31))
        viewModel.onHide()
        viewModel.onShow()
        until { requests("content-home-screen") == 4 }
    }

    @Test
    fun itemClickPlaysAsksForThePinOrOpensTheDetail() {
        val viewModel = shownViewModel()
        val plays = mutableListOf<RequestPlaybackEvent>()
        val pins = mutableListOf<PinArgs>()
        val details = mutableListOf<DetailEvent>()
        val errors = mutableListOf<String>()
        mainRxBus.requestPlaybackEvent.subscribe { plays += it }
        mainRxBus.showPinDialogEvent.subscribe { pins += it }
        mainRxBus.openDetailEvent.subscribe { details += it }
        // errorEvent is a flow collected on the main dispatcher; idle(Duration.ZERO) lets the
        // collector start before the clicks.
        CoroutineScope(Dispatchers.Main).launch { viewModel.errorEvent.collect { errors += it } }
        idle(Duration.ZERO)

        val favourites = viewModel.section("favoriteChannels")
        // Clicks every favourite with its index: ct1 plays, cinema asks for the PIN, and sport
        // gives the can't-play error.
        favourites.subItems!!.nodes.forEachIndexed { i, item -> viewModel.onItemClicked(item, favourites, i) }
        val upcoming = viewModel.section("upcoming")
        val next = upcoming.subItems!!.nodes.first()
        // An upcoming programme opens its detail instead of playing.
        viewModel.onItemClicked(next, upcoming, 0)
        // Waits until each of the four outcomes has arrived exactly once.
        until { plays.size == 1 && pins.size == 1 && details.size == 1 && errors.size == 1 }

        assertEquals("ct1", plays[0].playable.id)
        // The play carries home-screen collector data naming the item, its section and its
        // position.
        assertEquals(HomeScreenPlayCollectorData("ct1", "favoriteChannels", 0, 0, "play"),
            (plays[0].collectorData as SourcePlayCollectorData).homeScreenPlayCollectorData)
        // The PIN request holds cinema's playable in parcel form, which is turned back into a
        // playable to read its id.
        assertEquals("cinema", playableFactory.fromPlayableParcelable((pins[0] as PinArgs.ParentalLock.Content).playable).id)
        assertEquals(stringProvider.translate(Translation.YOU_CANT_PLAY_THIS_PROGRAM), errors[0])
        // The detail event carries the programme id and the home-screen source with the item's
        // title id and row data.
        assertEquals(DetailEvent(next.id!!, SourcePlayCollectorData(cz.garrolix.android.utils.collector.SourcePlay.HOME_SCREEN, next.id,
            next.showMeta?.mdbTitleID, null, HomeScreenPlayCollectorData(next.id!!, "upcoming", 0, 2, "play"))), details[0])

        // With the PIN marked as unlocked, clicking cinema plays it directly.
        pinInfo.isPinUnlocked = true
        viewModel.onItemClicked(favourites.subItems!!.nodes[1], favourites, 1)
        until { plays.size == 2 }
        assertEquals("cinema", plays[1].playable.id)
    }

    @Test
    fun ratePromptOncePerSessionWhenAllowed() {
        // Sets the start count and marks the intro notification request as shown before the view
        // model decides.
        preferences.startCount = 9
        preferences.setIntroNotificationRequestAsDisplayed()
        var prompts = 0
        mainRxBus.showRateAppBottomSheetEvent.subscribe { prompts++ }
        val viewModel: HomeScreenViewModel by activity.viewModels()
        viewModel.setupRateMessage()
        // Two calls in one session raise startCount once, from 9 to 10, and give one prompt.
        viewModel.setupRateMessage()
        // Idles 4 s of looper time so any delayed prompt is delivered before counting.
        idle(Duration.ofSeconds(4))
        assertEquals(1, prompts)
        assertEquals(10, preferences.startCount)

        // Marking a first check again raises the count to 11 but gives no second prompt.
        sessionData.isFirstCheck = true
        viewModel.setupRateMessage()
        idle(Duration.ofSeconds(4))
        assertEquals(1, prompts)
        assertEquals(11, preferences.startCount)
    }

    @Test
    fun aRowTakesItsFirstPageFromTheHomeScreenAndPagesOnFromTheServer() = runBlocking {
        val viewModel = shownViewModel()
        // Hands the loaded sections to the init source, so a row's first page can come from them.
        val initSource = CategoryPagingInitSource().apply { setSections((viewModel.screenState.value as HomeScreenState.Enabled).sections) }
        val catchUp = ContentCategoryPagingSource(contentRepository, "catchUp", false, initSource)
        val size = viewModel.section("catchUp").subItems!!.nodes.size
        // Refresh with a load size equal to the row's item count.
        val first = catchUp.load(LoadParams.Refresh(null, size, false)) as LoadResult.Page<Int, Content>
        // The first page came from the home screen data, with no category request.
        assertEquals(0, requests("content-category"))
        // Appending from the first page's nextKey asks the server once.
        val second = catchUp.load(LoadParams.Append(first.nextKey!!, size, false)) as LoadResult.Page<Int, Content>
        assertEquals(1, requests("content-category"))
        assertEquals(viewModel.section("catchUp").subItems!!.nodes, first.data)
        // Asked from where the first page ends (the server pages at its own now, not at the home screen's time).
        assertTrue(second.data.isNotEmpty() && backend.server.requests().single { "content-category" in it }.contains(Regex("[?&]offset=$size(&|$)")))

        // An auto-refreshable row asks the server on each refresh after the first.
        val favourites = ContentCategoryPagingSource(contentRepository, "favoriteChannels", true, initSource)
        // Passing true marks the row as auto-refreshable; of the two refreshes, only the second
        // reaches the server, so the count rises from 1 to 2.
        favourites.load(LoadParams.Refresh(null, size, false))
        favourites.load(LoadParams.Refresh(null, size, false))
        assertEquals(2, requests("content-category"))
    }

    @Test
    fun aFailedRefreshKeepsTheRowsAndShowsTheError() {
        val viewModel = shownViewModel()
        val errors = mutableListOf<String>()
        CoroutineScope(Dispatchers.Main).launch { viewModel.errorEvent.collect { errors += it } }
        // The server goes down after the first successful load.
        backend.server.setDown(true)
        // Idles past the two seconds in which refresh triggers are dropped, so the refresh below
        // is not ignored.
        idle(Duration.ofSeconds(3))
        viewModel.refresh()
        until { errors.isNotEmpty() && !viewModel.loadingState.value }
        // The error text is the failed response's status.
        assertEquals("HTTP 503", errors.single())
        // The three sections from the earlier load stay in place.
        assertEquals(3, (viewModel.screenState.value as HomeScreenState.Enabled).sections.size)
    }

    @Test
    fun aDisabledHomeScreenShowsThePartnerLogo() {
        // Turned off on the server before the view model loads.
        backend.server.setHomeScreenEnabled(false)
        val viewModel: HomeScreenViewModel by activity.viewModels()
        viewModel.onShow()
        until { viewModel.screenState.value is HomeScreenState.Disabled }
        // The logo url is the server's base url followed by the partner logo path.
        assertEquals(backend.server.baseUrl() + "img/partner/logo.png", (viewModel.screenState.value as HomeScreenState.Disabled).logo)
    }
}
