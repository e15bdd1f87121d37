/*
 * Tests of SearchFragment and SearchViewModel against the test backend. setUp pairs the device,
 * shows the fragment and takes the view model from the fragment's store. type() sets the query
 * text, and sections() reads the section keys of a data result. One test checks the sections and
 * the events each kind of item sends on a click. The other checks that a slow, older response does
 * not overwrite a newer one.
 */
package cz.garrolix.android.screens.search

import android.os.Looper
import android.widget.EditText
import androidx.lifecycle.ViewModelProvider
import cz.garrolix.android.BackendTest
import cz.garrolix.android.R
import cz.garrolix.android.idleUntil
import cz.garrolix.android.mobile.core.entity.PinArgs
import cz.garrolix.android.mobile.core.event.DetailEvent
import cz.garrolix.android.mobile.core.event.RequestPlaybackEvent
import cz.garrolix.android.mobile.core.util.MainRxBus
import cz.garrolix.android.showFragment
import cz.garrolix.android.text
import cz.garrolix.android.texts
import cz.garrolix.android.utils.collector.PlayCollectorData
import cz.garrolix.android.utils.collector.SourcePlay
import dagger.hilt.android.testing.HiltAndroidTest
import dagger.hilt.android.testing.HiltTestApplication
import java.time.Duration
import javax.inject.Inject
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@HiltAndroidTest
@Config(application = HiltTestApplication::class)
@RunWith(RobolectricTestRunner::class)
class SearchTest : BackendTest() {
    @Inject lateinit var mainRxBus: MainRxBus

    private lateinit var fragment: SearchFragment
    private lateinit var viewModel: SearchViewModel

    @Before
    fun setUp() {
        hilt.inject()
        pairDevice()
        fragment = showFragment(SearchFragment())
        // Built with the fragment as owner, so the test reads the view model kept in the
        // fragment's own store.
        viewModel = ViewModelProvider(fragment)[SearchViewModel::class.java]
    }

    private fun type(query: String) = fragment.requireView().findViewById<EditText>(R.id.search_query)!!.setText(query)

    /**
     * Null for any wrapper other than Data, such as NoResults, so a wait on it passes only once
     * data has arrived.
     */
    private fun sections() = (viewModel.searchResults.value as? SearchResultWrapper.Data)?.data?.keys?.toList()

    @Test
    fun resultsComeInSectionsAndTheirItemsPlayOrOpen() {
        val plays = mutableListOf<RequestPlaybackEvent>()
        val pins = mutableListOf<PinArgs>()
        val details = mutableListOf<DetailEvent>()
        mainRxBus.showPinDialogEvent.subscribe { pins += it }
        var searchReopened = false
        mainRxBus.requestPlaybackEvent.subscribe { plays += it }
        mainRxBus.openDetailEvent.subscribe { details += it }
        mainRxBus.openSearchEvent.subscribe { searchReopened = true }

        type("night")
        idleUntil { sections() != null }
        // For "night", four sections come back in this order.
        assertEquals(listOf(SearchListItem.TV_SHOWS, SearchListItem.CHANNELS, SearchListItem.PROGRAMS, SearchListItem.MACHINERY), sections())

        // The three clicks lead to three different results: one item asks for the PIN, one plays
        // and one opens a detail, as the assertions below show.
        fragment.requireView().text("Cinema Night").performClick()
        fragment.requireView().texts().first { it.text.startsWith("Quiz Night") }.performClick()
        fragment.requireView().text("Midnight Stories  45 min").performClick()
        idleUntil { plays.isNotEmpty() && pins.isNotEmpty() && details.isNotEmpty() }
        assertEquals(SourcePlay.SEARCH, (pins.single() as PinArgs.ParentalLock.Content).sourcePlay)
        // The played item has id "ct1" and the detail has id "vod:14"; both events carry
        // SourcePlay.SEARCH.
        assertEquals("ct1", plays.single().playable.id)
        assertEquals("vod:14", details.single().id)
        assertEquals(SourcePlay.SEARCH, (details.single().playCollectorData as PlayCollectorData.SourcePlayCollectorData).sourcePlay)
        // The detail's back action reopens search.
        details.single().backAction!!()
        idleUntil { searchReopened }

        type("zzzz")
        // A query with no match gives NoResults rather than an empty Data.
        idleUntil { viewModel.searchResults.value == SearchResultWrapper.NoResults }
    }

    @Test
    fun anOlderResultNeverReplacesANewerOne() {
        // The server holds back "channel" answers for 1500 ms.
        backend.server.setSearchDelay("channel", 1500)
        type("channel")
        // Waiting until the search request has gone out makes sure the slow request is in flight
        // before the newer query is typed.
        idleUntil { backend.server.requests().any { it.contains("content-search") } }
        type("road")
        idleUntil { sections() != null }
        assertEquals(listOf(SearchListItem.MOVIES), sections())
        // The real sleep outlasts the 1500 ms delay, so the older answer has returned. Idling the
        // looper then runs anything it posted, and the sections must still be those for "road".
        Thread.sleep(2000)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals(listOf(SearchListItem.MOVIES), sections())
    }
}
