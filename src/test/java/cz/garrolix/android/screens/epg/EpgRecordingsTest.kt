/*
 * Tests the programme guide grid, its message when channels fail to load, the calendar sheet, the
 * left drawer's channels and recordings, and the PVR view models, all on a Robolectric
 * HiltTestActivity against the back end. The activity is built lazily the first time a test uses
 * it and destroyed after each test. Before any test, setUp aligns TimeUtil with the server's clock
 * and zone, so today() and the day guides match the server's data. Results are caught by
 * subscribing to MainRxBus before the action and waiting with idleUntil. CalendarEntryPoint lets a
 * test fetch the CalendarSheetManager from the activity's Hilt component.
 */
package cz.garrolix.android.screens.epg

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.RecyclerView
import cz.garrolix.android.BackendTest
import cz.garrolix.android.HiltTestActivity
import cz.garrolix.android.R
import cz.garrolix.android.common.media.loader.PlaybackLoader
import cz.garrolix.android.common.time.TimeInfo
import cz.garrolix.android.common.time.TimeUtil
import cz.garrolix.android.repository.MiscRepository
import cz.garrolix.android.databinding.BottomSheetCalendarBinding
import cz.garrolix.android.entities.pvr.PvrItem
import cz.garrolix.android.idleUntil
import cz.garrolix.android.mobile.core.containers.ServerDataContainer
import cz.garrolix.android.mobile.core.event.OpenDetailEvent
import cz.garrolix.android.mobile.core.event.RequestPlaybackEvent
import cz.garrolix.android.mobile.core.event.ShowMessageEvent
import cz.garrolix.android.mobile.core.util.MainRxBus
import cz.garrolix.android.repository.EpgRepository
import cz.garrolix.android.repository.channel.ChannelRepository
import cz.garrolix.android.screens.calendar.CalendarSheetManager
import cz.garrolix.android.screens.channels.adapters.ChannelsAdapter
import cz.garrolix.android.screens.left_drawer.LeftDrawerFragment
import cz.garrolix.android.screens.pvr.PvrViewModel
import cz.garrolix.android.screens.pvr.series.PvrSeriesViewModel
import cz.garrolix.androidapi.exception.ErrorResponseException
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.android.EntryPointAccessors
import dagger.hilt.android.components.ActivityComponent
import dagger.hilt.android.testing.HiltAndroidTest
import dagger.hilt.android.testing.HiltTestApplication
import javax.inject.Inject
import kotlinx.coroutines.runBlocking
import org.joda.time.DateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Installed in ActivityComponent, so EntryPointAccessors.fromActivity returns the manager bound to
 * that activity; the calendar test checks that two lookups give the same instance.
 */
@EntryPoint
@InstallIn(ActivityComponent::class)
interface CalendarEntryPoint {
    fun calendar(): CalendarSheetManager
}

/**
 * Recordings are created through the API inside each test, so every test starts from the server
 * state that pairing gives.
 */
@HiltAndroidTest
@Config(application = HiltTestApplication::class)
@RunWith(RobolectricTestRunner::class)
class EpgRecordingsTest : BackendTest() {
    @Inject lateinit var mainRxBus: MainRxBus
    @Inject lateinit var timeInfo: TimeInfo
    @Inject lateinit var timeUtil: TimeUtil
    @Inject lateinit var miscRepository: MiscRepository
    @Inject lateinit var epgRepository: EpgRepository
    @Inject lateinit var channelRepository: ChannelRepository
    @Inject lateinit var playbackLoader: PlaybackLoader

    /**
     * Lazy, so the activity is built only after setUp has injected, paired and synchronised the
     * clock.
     */
    private val controller by lazy { Robolectric.buildActivity(HiltTestActivity::class.java).setup() }
    private val activity get() = controller.get()

    /** Ends the screens' refresh loops with the activity. */
    @After
    fun tearDown() {
        // Runs the lifecycle down in order: pause, stop, destroy.
        controller.pause().stop().destroy()
    }

    @Before
    fun setUp() {
        hilt.inject()
        pairDevice()
        // The server's clock and zone, as the main activity takes them at start.
        miscRepository.getTime().blockingGet().let { timeUtil.synchronizeTime(it.time, it.dateTimeZone) }
    }

    /**
     * Start of today in the synchronised clock and zone.
     */
    private fun today() = timeInfo.now.withTimeAtStartOfDay()

    /**
     * Blocks for the day's programmes, keyed by channel id.
     */
    private fun dayPrograms(day: DateTime) = epgRepository.getDayEpg(day).blockingGet()

    @Test
    fun theGuideOpensOnTodaysWholeDayPerChannel() {
        // Empties the shared programme guide, so whatever it holds afterwards comes from this
        // fragment's own load.
        ServerDataContainer.getProgramGuide().clear()
        val taps = mutableListOf<OpenDetailEvent>()
        mainRxBus.openOldDetailEvent.subscribe { taps += it }
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, NewEpgFragment()).commitNow()
        // Guide cells are TextViews placed directly in twoDContent; programme cells are tagged
        // with their event ids.
        val content = activity.findViewById<FrameLayout>(R.id.twoDContent)!!
        fun cells() = (0 until content.childCount).map { content.getChildAt(it) }.filterIsInstance<TextView>()
        val channels = channelRepository.getTvChannels().blockingGet()
        val day = dayPrograms(today())
        // The day's first and last programmes, never both in the live hour.
        idleUntil { cells().map { it.tag }.containsAll(channels.flatMap { listOf(day[it.id]!!.first().eventId, day[it.id]!!.last().eventId) }) }
        // Every channel name also shows as a cell.
        channels.forEach { channel -> assertTrue(cells().any { it.text == channel.name }) }
        // The programme running at noon today on the first channel, read from the guide the
        // fragment filled.
        val noon = ServerDataContainer.getProgramGuide().getCurrentProgramOnChannel(channels.first(), today().plusHours(12))!!
        cells().first { it.tag == noon.eventId }.performClick()
        idleUntil { taps.isNotEmpty() }
        // The tap opens the old detail for exactly that programme.
        assertEquals(noon.eventId, taps.single().program.eventId)
    }

    @Test
    fun aGuideWhoseChannelsFailToLoadSaysWhy() {
        // The server is down before the fragment asks for its channels.
        backend.server.setDown(true)
        val messages = mutableListOf<ShowMessageEvent>()
        mainRxBus.showMessageEvent.subscribe { messages += it }
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, NewEpgFragment()).commitNow()
        // Any message event passes; its text is not checked.
        idleUntil { messages.isNotEmpty() }
    }

    @Test
    fun aDayPickedInTheCalendarReachesItsSubscribersWithinTheEdges() {
        val calendar = EntryPointAccessors.fromActivity(activity, CalendarEntryPoint::class.java).calendar()
        // Both lookups return one instance, so the manager is held per activity.
        assertSame(calendar, EntryPointAccessors.fromActivity(activity, CalendarEntryPoint::class.java).calendar())
        val root = CoordinatorLayout(activity)
        activity.setContentView(root)
        val binding = BottomSheetCalendarBinding.inflate(activity.layoutInflater, root, true)
        // init receives the inflated sheet and a plain view.
        calendar.init(binding, View(activity))
        val picked = mutableListOf<DateTime>()
        calendar.selectedDayChanged.subscribe { picked += it }

        // Opens the sheet on today's month.
        calendar.showSheet(today())
        idleUntil { dayCells(binding).isNotEmpty() }
        val cells = dayCells(binding)
        // Picks a neighbouring day in the same month: yesterday, unless today is the 1st, then
        // tomorrow; on the 1st the pick is the 2nd.
        val day = if (today().dayOfMonth > 1) today().minusDays(1) else today().plusDays(1)
        // Cells are matched by their day-of-month text; cells with empty text pad the grid.
        cells.first { it.text == day.dayOfMonth.toString() }.performClick()
        idleUntil { picked.isNotEmpty() }
        // The subscriber receives exactly that DateTime, start of day and zone included.
        assertEquals(day, picked.single())
        // At least one day cell is disabled, marking where the selectable range ends.
        assertFalse(cells.filter { it.text.isNotEmpty() }.all { it.isEnabled })
        calendar.clear()
    }

    private fun dayCells(binding: BottomSheetCalendarBinding): List<TextView> {
        // monthList's first child is the RecyclerView that holds the month pages; the holder at
        // currentItem is the month on screen.
        val page = (binding.monthList.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(binding.monthList.currentItem)
        // Returns empty while the page is not bound yet, so the wait retries.
        val grid = page?.itemView as? RecyclerView ?: return emptyList()
        return (0 until grid.childCount).map { grid.getChildAt(it) as TextView }
    }

    @Test
    fun theLeftDrawerListsTheChannelsAndPlaysOne() {
        val requests = mutableListOf<RequestPlaybackEvent>()
        mainRxBus.requestPlaybackEvent.subscribe { requests += it }
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, LeftDrawerFragment()).commitNow()
        val list = activity.findViewById<RecyclerView>(R.id.channelList)!!
        // Waits for adapter items and for laid-out rows, since a click needs a view.
        idleUntil { (list.adapter?.itemCount ?: 0) > 0 && list.childCount > 0 }
        val channels = channelRepository.getTvChannels().blockingGet()
        // The drawer lists the channels in the repository's order.
        assertEquals(channels.map { it.id }, (list.adapter as ChannelsAdapter).currentList.map { it.channel.id })
        list.getChildAt(0).performClick()
        idleUntil { requests.isNotEmpty() }
        // Clicking the first row requests the first channel.
        assertEquals(channels.first().id, requests.single().playable.id)
    }

    @Test
    fun recordingsListFilmsAndSeriesAndDeletingOneRemovesItOnTheServer() {
        // Yesterday's programmes: one without mdbTitleId is recorded alone as a film, and one with
        // an mdbTitleId gets a series rule by that title.
        val programs = dayPrograms(today().minusDays(1)).values.flatten()
        val film = programs.first { it.mdbTitleId == null }
        val episode = programs.first { it.mdbTitleId != null }
        api.recordEventAndGetId(film.eventId).blockingFirst()
        api.createRuleByMdb(episode.channelId!!, episode.mdbTitleId!!).blockingFirst()
        val viewModel: PvrViewModel by activity.viewModels()

        viewModel.loadPvr()
        idleUntil { viewModel.items.value != null }
        // single() proves there is exactly one film item and one series item.
        val movie = viewModel.items.value!!.filterIsInstance<PvrItem.OfMovie>().single()
        val series = viewModel.items.value!!.filterIsInstance<PvrItem.OfSeries>().single()
        assertEquals(film.eventId, movie.record.program.eventId)
        // Every recorded event except the film is an episode; for example, 5 recorded ids give an
        // episode count of 4.
        assertEquals(backend.server.recordedEventIds().size - 1, series.series.episodeCount)

        val seriesViewModel: PvrSeriesViewModel by activity.viewModels()
        // initialize sets the series before load fetches its episodes.
        seriesViewModel.initialize(series.series)
        seriesViewModel.load()
        idleUntil { seriesViewModel.items.value != null }
        assertEquals(series.series.episodeCount, seriesViewModel.items.value!!.size)
        assertTrue(seriesViewModel.items.value!!.all { (it as PvrItem.OfEpisode).episode.record.program.mdbTitleId == episode.mdbTitleId })

        viewModel.playMovie(movie)
        idleUntil { viewModel.playMovieEvent.value != null }
        // The playable id is the recording's id as a string.
        assertEquals(movie.record.id.toString(), viewModel.playMovieEvent.value!!.getOrThrow().playable.id)

        viewModel.deleteRecording(movie)
        idleUntil { viewModel.items.value!!.none { it is PvrItem.OfMovie } }
        // The film's event is gone from the server too, not only from the list.
        assertFalse(film.eventId in backend.server.recordedEventIds())

        // Deleting the same recording again fails, and the server's error arrives on errorEvent as
        // an ErrorResponseException.
        viewModel.deleteRecording(movie)
        idleUntil { viewModel.errorEvent.value != null }
        assertTrue(viewModel.errorEvent.value is ErrorResponseException)
    }

    @Test
    fun theDrawersRecordingsPlayAFilmAndOpenASeries() {
        val programs = dayPrograms(today().minusDays(1)).values.flatten()
        val film = programs.first { it.mdbTitleId == null }
        // Keeps the recording id to compare it with the played id.
        val filmId = api.recordEventAndGetId(film.eventId).blockingFirst()
        val episode = programs.first { it.mdbTitleId != null }
        api.createRuleByMdb(episode.channelId!!, episode.mdbTitleId!!).blockingFirst()
        val requests = mutableListOf<RequestPlaybackEvent>()
        mainRxBus.requestPlaybackEvent.subscribe { requests += it }
        val drawer = LeftDrawerFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, drawer).commitNow()
        // Switches the drawer to its recordings tab before the rows are read.
        drawer.showTab(LeftDrawerFragment.Tab.RECORDINGS)

        // Empty while the list is not in the layout.
        fun rows() = activity.findViewById<RecyclerView>(R.id.list)?.let { list -> (0 until list.childCount).map { list.getChildAt(it) } }.orEmpty()
        // One row for the film and one for the series.
        idleUntil { rows().size == 2 }
        rows().first { it.tag is PvrItem.OfMovie }.findViewById<View>(R.id.backdrop)!!.performClick()
        idleUntil { requests.isNotEmpty() }
        assertEquals(filmId, requests.single().playable.id)
        val recording = runBlocking { playbackLoader.load(requests.single().playable) }
        // The recording's stream starts at the programme start, in seconds.
        assertTrue(recording.url.contains("start=${film.startTime!!.millis / 1000}"))

        // Read from the row's tag before the click, which replaces the list.
        val series = rows().first { it.tag is PvrItem.OfSeries }.tag as PvrItem.OfSeries
        rows().first { it.tag is PvrItem.OfSeries }.findViewById<View>(R.id.backdrop)!!.performClick()
        // The series screen shows a toolbar, and the list refills with its episodes.
        idleUntil { activity.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar) != null && activity.findViewById<RecyclerView>(R.id.list)!!.adapter!!.itemCount == series.series.episodeCount }
        assertEquals(series.series.title, activity.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar)!!.title)
        // Every row on the series screen is an episode.
        assertTrue(rows().all { it.tag is PvrItem.OfEpisode })
    }
}
