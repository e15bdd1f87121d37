/*
 * Drives the content detail and the event detail inside a Robolectric HiltTestActivity against the
 * back end from BackendTest, with the device paired before every test. Each test puts a screen
 * fragment into the activity's content frame and waits with idleUntil for loading to finish. It
 * then reads button labels from the primary and secondary button lists, or reads view models, and
 * clicks rows. Finally it checks what reached MainRxBus, the server, the alarm and notification
 * shadows or the toast. The private helpers chain together: fragments walks the whole fragment
 * tree, detail picks the DetailFragment in it, view and rows read from that fragment's view, and
 * label, texts and click work on those rows.
 */
package cz.garrolix.android.screens.detail

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import cz.garrolix.android.BackendTest
import cz.garrolix.android.HiltTestActivity
import cz.garrolix.android.R
import cz.garrolix.android.common.media.loader.PlaybackLoader
import cz.garrolix.android.common.translations.StringProvider
import cz.garrolix.android.common.translations.Translation
import cz.garrolix.android.entities.content.Content
import cz.garrolix.android.entities.context.DetailContext
import cz.garrolix.android.entities.vod.VodEntry
import cz.garrolix.android.idleUntil
import cz.garrolix.android.mobile.core.event.RequestPlaybackEvent
import cz.garrolix.android.mobile.core.util.MainRxBus
import cz.garrolix.android.repository.ContentRepository
import cz.garrolix.android.screenmanager.screens.DetailContentScreen
import cz.garrolix.android.screenmanager.screens.OldDetailScreen
import cz.garrolix.android.screens.detail_content.DetailFragment
import cz.garrolix.android.screens.detail_content.DetailViewModel
import cz.garrolix.android.screens.detail_content.MoreInfoDetailContentFragment
import cz.garrolix.android.screens.detail_content.RootDetailContentFragment
import cz.garrolix.android.screens.detail_content.RootDetailContentViewModel
import cz.garrolix.android.util.NotificationUtils
import cz.garrolix.android.api_content.ContentResult
import cz.garrolix.android.utils.collector.PlayCollectorData.SourcePlayCollectorData
import cz.garrolix.android.utils.collector.SourcePlay
import androidx.lifecycle.ViewModelProvider
import dagger.hilt.android.testing.HiltAndroidTest
import dagger.hilt.android.testing.HiltTestApplication
import javax.inject.Inject
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowToast

/**
 * The content detail and the event detail around it, against the stub back end's programmes.
 */
@HiltAndroidTest
@Config(application = HiltTestApplication::class, qualifiers = "w400dp-h2000dp")
@RunWith(RobolectricTestRunner::class)
class DetailTest : BackendTest() {
    /**
     * Read directly by the tests to choose expected items apart from what the screen shows.
     */
    @Inject lateinit var contentRepository: ContentRepository
    @Inject lateinit var mainRxBus: MainRxBus
    @Inject lateinit var stringProvider: StringProvider
    @Inject lateinit var notificationUtils: NotificationUtils
    @Inject lateinit var playbackLoader: PlaybackLoader

    private lateinit var activity: HiltTestActivity

    @Before
    fun setUp() {
        // Fills the @Inject fields, so it comes first in setUp; pairDevice and every test use
        // them.
        hilt.inject()
        pairDevice()
        // setup() drives the activity through create, start and resume, so fragments can be
        // committed to it at once.
        activity = Robolectric.buildActivity(HiltTestActivity::class.java).setup().get()
    }

    /**
     * Loads the category through the repository and returns the first sub-item whose channel id
     * equals channel, or simply the first sub-item when channel is null. A failed load breaks the
     * cast to Success, and no match makes first throw, so the test fails right here.
     */
    private fun firstOf(category: String, channel: String? = null): Content =
        (runBlocking { contentRepository.getCategory(category, 0, 1000) } as ContentResult.Success).data.subItems!!.nodes.first { channel == null || it.channel?.id == channel }

    private fun open(fragment: Fragment) {
        // commitNow swaps the fragment in the content frame synchronously, so the next lines can
        // already look for its views; a second open in one test replaces the earlier screen.
        activity.supportFragmentManager.beginTransaction().replace(android.R.id.content, fragment).commitNow()
    }

    /**
     * Walks the tree level by level: each root gives its own level, then all children of that
     * level, and generateSequence stops at the first level with no children because ifEmpty
     * returns null. Example: root A with children B and C, and D under C, gives A, B, C, D. The
     * sequence is lazy, so it reflects the tree at the moment it is iterated.
     */
    private fun fragments(): Sequence<Fragment> = activity.supportFragmentManager.fragments.asSequence()
        .flatMap { root -> generateSequence(listOf(root)) { level -> level.flatMap { it.childFragmentManager.fragments }.ifEmpty { null } }.flatten() }

    /**
     * The DetailFragment can sit nested under the screen's root fragment, hence the tree walk;
     * this throws while none exists, which the waits turn into false with runCatching.
     */
    private fun detail(): DetailFragment = fragments().filterIsInstance<DetailFragment>().first()

    /**
     * Throws when the detail has no view yet or the id is not in it.
     */
    private fun <T : View> view(id: Int): T = detail().requireView().findViewById<T>(id)!!

    /**
     * Counts only the rows the RecyclerView has laid out as children, not the adapter's whole item
     * list.
     */
    private fun rows(list: Int): List<View> = view<RecyclerView>(list).let { l -> (0 until l.childCount).map { l.getChildAt(it) } }

    /** The label of a button row: a big button or a secondary one. */
    private fun label(row: View): TextView = (row.findViewById<TextView>(R.id.button) ?: row.findViewById(R.id.text))!!

    /**
     * Labels in row order, so comparing this list checks both which buttons show and their order.
     */
    private fun texts(list: Int): List<String> = rows(list).map { label(it).text.toString() }

    /**
     * Clicks the first row whose label equals text exactly. A big button row is clicked on its
     * button view and a secondary row on the row itself, matching where label found the text; no
     * match throws.
     */
    private fun click(list: Int, text: String) {
        val row = rows(list).first { label(it).text == text }
        (row.findViewById<View>(R.id.button) ?: row).performClick()
    }

    /**
     * Uses the search play source with the id as its value, then waits with a limit of 30 until
     * the secondary button list shows at least one label; runCatching turns a missing view into
     * false.
     */
    private fun openContent(id: String) {
        open(DetailContentScreen(id, true, SourcePlayCollectorData(SourcePlay.SEARCH, id)).retrieveFragmentInstance())
        idleUntil(30) { runCatching { texts(R.id.secondary_buttons_container).isNotEmpty() }.getOrDefault(false) }
    }

    @Test
    fun contentDetailShowsItsButtonsAndPlays() {
        // A past programme on ct1, which the detail offers to play.
        val item = firstOf("catchUp", "ct1")
        val plays = mutableListOf<RequestPlaybackEvent>()
        // Subscribed before the screen opens, so the request emitted by the click below is
        // collected.
        mainRxBus.requestPlaybackEvent.subscribe { plays += it }
        openContent(item.id!!)

        assertEquals(item.title, view<TextView>(R.id.title).text)
        // Play is the only primary button; the secondary ones are Record and More info, in that
        // order.
        assertEquals(listOf("Play"), texts(R.id.primary_buttons_container))
        assertEquals(listOf("Record", "More info"), texts(R.id.secondary_buttons_container))
        // The "similarShows" action gives no button but the row of upcoming programmes.
        idleUntil(30) { view<RecyclerView>(R.id.list_data).adapter!!.itemCount == 1 }

        click(R.id.primary_buttons_container, "Play")
        idleUntil(30) { plays.isNotEmpty() }
        // single() also proves that the one click sent exactly one play request.
        assertEquals(item.id, plays.single().playable.contentId)
        // The play source given to DetailContentScreen arrives unchanged in the request's
        // collector data.
        assertEquals(SourcePlay.SEARCH, (plays.single().collectorData as SourcePlayCollectorData).sourcePlay)
        // Kids Club has no timeshift: its past programmes do not play.
        openContent(firstOf("catchUp", "kids").id!!)
        // No primary button appears at all, not merely no Play.
        assertEquals(listOf<String>(), texts(R.id.primary_buttons_container))
    }

    @Test
    fun anUnknownProgrammeShowsWhyAndClosesTheContentDetail() {
        // "ct1:1" names no programme the back end has, so the screen is opened without
        // openContent, whose wait for buttons would never end.
        open(DetailContentScreen("ct1:1", true, SourcePlayCollectorData(SourcePlay.SEARCH, "ct1:1")).retrieveFragmentInstance())
        idleUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(stringProvider.translate(Translation.PROGRAM_DOESNT_EXIST), ShadowToast.getTextOfLatestToast())
        // The failed load also finishes the activity, which is what closes the content detail.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aVodEntryOffersItsPurchaseUntilBoughtThenPlaysItsStream() {
        val buys = mutableListOf<VodEntry>()
        mainRxBus.vodEntryBuyButtonClickedEvent.subscribe { buys += it }
        val plays = mutableListOf<RequestPlaybackEvent>()
        mainRxBus.requestPlaybackEvent.subscribe { plays += it }
        // The entry is not yet bought, so its single primary button carries the translated
        // purchase label.
        openContent("vod:11")
        val purchase = stringProvider.translate(Translation.PURCHASE)
        assertEquals(listOf(purchase), texts(R.id.primary_buttons_container))
        click(R.id.primary_buttons_container, purchase)
        idleUntil(30) { buys.isNotEmpty() }
        // The clicked entry's id is the number in "vod:11".
        assertEquals(11L, buys.single().id)

        // The user orders the package that sells it and pays at the operator's shop.
        assertTrue(backend.server.payOrder(api.addShoppingOrderItem(buys.single().orders.first().subscription.priceListItem).blockingFirst()))
        // Reopening reloads the now bought entry, whose primary button has become Play.
        openContent("vod:11")
        click(R.id.primary_buttons_container, "Play")
        idleUntil(30) { plays.isNotEmpty() }
        // Resolves the requested playable into a playback; its url is also the assertion message,
        // so a failure shows it.
        val playback = runBlocking { playbackLoader.load(plays.single().playable) }
        assertTrue(playback.url, playback.url.endsWith("stream/vod-110.m3u8?start=0&end=6300"))
    }

    @Test
    fun recordCreatesARecordingAndTheDetailOffersToDeleteIt() {
        // The first catch-up programme of any channel.
        val item = firstOf("catchUp")
        openContent(item.id!!)
        // The secondary buttons change only after the detail reloads the programme's actions from
        // the server, hence the wait.
        click(R.id.secondary_buttons_container, "Record")
        idleUntil(30) { texts(R.id.secondary_buttons_container).contains("Delete recording") }
        // The server lists exactly this one recorded event, so the click recorded one programme
        // and no other.
        assertEquals(listOf(item.id), backend.server.recordedEventIds())
    }

    @Test
    fun notifyMeSchedulesTheReminderTheReceiverPostsItAndCancelRemovesIt() {
        // Takes the full detail of the first upcoming programme, whose start time and showMeta are
        // checked against the reminder below.
        val item = firstOf("upcoming").let { (runBlocking { contentRepository.getDetail(it.id!!) } as ContentResult.Success).data }
        val alarms = shadowOf(activity.getSystemService(AlarmManager::class.java))
        // Makes the shadow report that exact alarms may be scheduled, as a device granting that
        // permission would.
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        openContent(item.id!!)
        assertEquals(item.title, view<TextView>(R.id.title).text)
        // The label includes a time value, so it is matched only by the translation's text before
        // its first % placeholder.
        val notify = texts(R.id.primary_buttons_container).single()
        assertTrue(notify, notify.startsWith(stringProvider.translate(Translation.NOTIFY_ME_IN_S).substringBefore("%")))

        click(R.id.primary_buttons_container, notify)
        val alarm = alarms.peekNextScheduledAlarm()!!
        // start is in seconds and triggerAtTime in milliseconds, with 2000 ms of slack; for
        // example, a start of 1000 must give a trigger between 998000 and 1002000.
        assertEquals(item.start!! * 1000.0, alarm.triggerAtTime.toDouble(), 2000.0)
        assertTrue(notificationUtils.isNotificationScheduled(item.id!!))
        // The button turns into the cancel button once the detail reflects the scheduled reminder.
        idleUntil(30) { texts(R.id.primary_buttons_container).single() != notify }
        val cancel = texts(R.id.primary_buttons_container).single()
        assertTrue(cancel, cancel.startsWith(stringProvider.translate(Translation.CANCEL_NOTIFICATION_IN_S).substringBefore("%")))

        click(R.id.primary_buttons_container, cancel)
        // Cancelling removes the alarm as well as the scheduled flag.
        assertNull(alarms.peekNextScheduledAlarm())
        assertFalse(notificationUtils.isNotificationScheduled(item.id!!))
        idleUntil(30) { texts(R.id.primary_buttons_container).single() == notify }

        click(R.id.primary_buttons_container, notify)
        // Sends the alarm's PendingIntent directly, delivering it to the receiver without waiting
        // for the trigger time.
        alarms.peekNextScheduledAlarm()!!.operation!!.send()
        val notifications = shadowOf(activity.getSystemService(NotificationManager::class.java))
        idleUntil(30) { notifications.allNotifications.isNotEmpty() }
        // single() proves that exactly one notification was posted.
        val posted = notifications.allNotifications.single()
        assertEquals(item.showMeta?.shortTitle, shadowOf(posted).contentTitle)
        assertEquals(stringProvider.translate(Translation.JUST_STARTING), shadowOf(posted).contentText)
        // Once posted, the reminder no longer counts as scheduled.
        assertFalse(notificationUtils.isNotificationScheduled(item.id!!))
    }

    @Test
    fun seriesShowsItsSeasonsEpisodesAndSwitchesSeason() {
        openSeries()
        // A ViewModelProvider on the root fragment returns the instance the screen itself holds,
        // scoped to that fragment.
        val root = activity.supportFragmentManager.fragments.filterIsInstance<RootDetailContentFragment>().single()
        val state = ViewModelProvider(root)[RootDetailContentViewModel::class.java]
        val seasons = state.seasons.value!!
        // The first season is selected at the start, and its short title is shown.
        assertEquals(3, seasons.size)
        val seasonName = view<TextView>(R.id.season_name)
        assertEquals(seasons[0].showMeta?.shortTitle, seasonName.text)
        idleUntil(30) { state.episodes.value?.isNotEmpty() == true }
        // Episode ids of the first season, kept to notice when the list changes.
        val firstDay = state.episodes.value!!.map { it.content!!.id }

        // Posts the result the season picker sends, under its request key, to the detail's parent
        // fragment manager, where the screen listens for it.
        detail().parentFragmentManager.setFragmentResult("selectSeasonDialogFragmentRequestKey", bundleOf("newSelectedSeasonId" to seasons[1].id))
        idleUntil(30) { state.episodes.value!!.map { it.content!!.id } != firstDay }
        assertEquals(seasons[1].showMeta?.shortTitle, seasonName.text)
        // A result naming no season of this series is ignored.
        detail().parentFragmentManager.setFragmentResult("selectSeasonDialogFragmentRequestKey", bundleOf("newSelectedSeasonId" to "season:none"))
        // The selection stays on the second season after the unknown id.
        assertEquals(seasons[1], state.selectedSeason.value)

        // An episode is recorded from its more actions (all but the one its row plays) and the series stays.
        val episode = state.episodes.value!!.first()
        // This view model is scoped to the nested detail fragment, not to the root.
        val actions = ViewModelProvider(detail())[DetailViewModel::class.java]
        // Subtracting the row's play action leaves the other actions, which become action buttons.
        actions.episodeMoreActions(episode.content!!, episode.content!!.actions!! - episode.actionPlay!!)
        // Runs the Record button's onClick directly, with no view involved.
        actions.actionButtons.value!!.first { it.text == "Record" }.onClick()
        // The episodes reload and the recorded one now offers Delete recording.
        idleUntil { state.episodes.value!!.first().content!!.actions!!.any { it.title == "Delete recording" } }
        // The detail still shows the series, not the episode.
        assertEquals("series:ct1:1", state.contentDetail.value!!.id)
    }

    private fun openSeries() {
        open(DetailContentScreen("series:ct1:1", true, SourcePlayCollectorData(SourcePlay.SEARCH, null)).retrieveFragmentInstance())
        // Waits until the season container is visible; runCatching covers the time before the
        // detail view exists.
        idleUntil(30) { runCatching { view<View>(R.id.season_container).visibility == View.VISIBLE }.getOrDefault(false) }
    }

    @Test
    fun eventDetailLoadsTheProgrammeOfAPlayableBacksOutOfMoreInfoAndClosesOnAnUnknownOne() {
        val item = firstOf("catchUp", "ct1")
        // Opens the older event detail from the programme's legacy playable in parcel form, as a
        // broadcast from the guide.
        val event = OldDetailScreen(item.legacyPlayable!!.parcelize(), DetailContext.BROADCAST_FROM_EPG, SourcePlayCollectorData(SourcePlay.EPG, item.id)).retrieveFragmentInstance()
        open(event)
        idleUntil(30) { runCatching { texts(R.id.primary_buttons_container) == listOf("Play") }.getOrDefault(false) }
        assertEquals(item.title, view<TextView>(R.id.title).text)
        val detail = detail()
        // More info puts a nested fragment over the detail.
        click(R.id.secondary_buttons_container, "More info")
        idleUntil { fragments().any { it is MoreInfoDetailContentFragment && it.isResumed } }
        // The detail's view is gone, and its adapters hold none of it.
        assertFalse(detail.actionButtonsAdapter.hasObservers())
        // Back is consumed by closing More info, so onBackPressed returns true and the event
        // detail stays.
        assertTrue(event.onBackPressed())
        idleUntil { fragments().any { it is DetailFragment && it.isResumed } && fragments().none { it is MoreInfoDetailContentFragment } }

        // The cast fails the test if the legacy playable is not a TsPlayable.
        val gone = item.legacyPlayable!!.let { playable -> (playable as cz.garrolix.android.entities.playable.TsPlayable) }
        // Same channel, but the programme is "ct1:1", which the back end does not have.
        val missing = cz.garrolix.android.entities.playable.TsPlayable(gone.channel, cz.garrolix.android.entities.playbase.Program(eventId = "ct1:1", channelId = "ct1"))
        // EventDetailFragment is opened directly here, not through OldDetailScreen.
        open(EventDetailFragment.newInstance(missing.parcelize(), DetailContext.BROADCAST_FROM_EPG, false, SourcePlayCollectorData(SourcePlay.EPG, "ct1:1")))
        idleUntil(30) { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(stringProvider.translate(Translation.PROGRAM_DOESNT_EXIST), ShadowToast.getTextOfLatestToast())
    }
}
