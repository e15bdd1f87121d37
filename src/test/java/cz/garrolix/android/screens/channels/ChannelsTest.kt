/*
 * Tests ChannelsViewModel, LeftDrawerViewModel and NewEpgViewModel in a HiltTestActivity after
 * injection and device pairing. The channel test collects events from MainRxBus: a short action on
 * an unlocked channel publishes a playback request, and on a locked channel it publishes a
 * parental-lock PIN prompt for the video screen. The drawer test flips the first-start flag. The
 * guide test clears the shared program guide, loads another day and then tomorrow through the view
 * model, and checks that only tomorrow becomes complete.
 */
package cz.garrolix.android.screens.channels

import androidx.activity.viewModels
import cz.garrolix.android.HiltTestActivity
import cz.garrolix.android.BackendTest
import cz.garrolix.android.entities.playbase.Channel
import cz.garrolix.android.idleUntil
import cz.garrolix.android.mobile.core.entity.PinArgs
import cz.garrolix.android.mobile.core.event.RequestPlaybackEvent
import cz.garrolix.android.mobile.core.util.MainRxBus
import cz.garrolix.android.mobile.core.util.ScreenType
import dagger.hilt.android.testing.HiltAndroidTest
import dagger.hilt.android.testing.HiltTestApplication
import javax.inject.Inject
import cz.garrolix.android.mobile.core.containers.ServerDataContainer
import cz.garrolix.android.repository.getTvChannels
import cz.garrolix.android.screens.epg.NewEpgViewModel
import cz.garrolix.android.screens.left_drawer.LeftDrawerViewModel
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@HiltAndroidTest
@Config(application = HiltTestApplication::class)
@RunWith(RobolectricTestRunner::class)
class ChannelsTest : BackendTest() {
    @Inject lateinit var mainRxBus: MainRxBus

    @Before
    fun setUp() {
        hilt.inject()
        pairDevice()
    }

    @Test
    fun theListPlaysAllowedChannelsAndAsksThePinForLockedOnes() {
        val activity = Robolectric.buildActivity(HiltTestActivity::class.java).setup().get()
        val viewModel: ChannelsViewModel by activity.viewModels()
        val requests = mutableListOf<RequestPlaybackEvent>()
        val pins = mutableListOf<PinArgs>()
        // The subscribers collect events into lists so the test can wait for them, since they may
        // arrive after the call returns.
        mainRxBus.requestPlaybackEvent.subscribe { requests += it }
        mainRxBus.showPinDialogEvent.subscribe { pins += it }

        viewModel.init(Channel.ChannelType.TV)
        // With debounce off, the refresh starts without delay.
        viewModel.setChannelsRefresh(debounce = false)
        idleUntil { viewModel.channels.value.isNotEmpty() }
        val items = viewModel.channels.value
        assertTrue(items.all { it.channel.type == Channel.ChannelType.TV })
        // single requires exactly one locked channel in the list.
        val locked = items.single { it.isLocked }.channel

        viewModel.itemShortAction(items.first { !it.isLocked }.channel)
        viewModel.itemShortAction(locked)
        // The test waits for both the playback request and the PIN prompt.
        idleUntil { requests.isNotEmpty() && pins.isNotEmpty() }
        // Exactly one request is expected, for the unlocked channel.
        assertEquals(items.first { !it.isLocked }.channel.id, requests.single().playable.id)
        // The cast fails the test if the prompt is not a content parental lock.
        val pin = pins.single() as PinArgs.ParentalLock.Content
        assertEquals(ScreenType.VIDEO, pin.screenType)
        // The refresh is cancelled before the test ends.
        viewModel.cancelChannelsRefresh()
    }

    @Test
    fun theLeftDrawerOpensOnTheFirstStartOfAUser() {
        val activity = Robolectric.buildActivity(HiltTestActivity::class.java).setup().get()
        val viewModel: LeftDrawerViewModel by activity.viewModels()
        // The drawer opens on first start, and once the flag is set to false it no longer does.
        assertTrue(viewModel.shouldOpenLeftDrawerOnFirstStart())
        viewModel.setFirstAppStart(false)
        assertFalse(viewModel.shouldOpenLeftDrawerOnFirstStart())
    }

    @Test
    fun theGuideLoadsAnotherDayForTheGrid() {
        val activity = Robolectric.buildActivity(HiltTestActivity::class.java).setup().get()
        val viewModel: NewEpgViewModel by activity.viewModels()
        // The guide is emptied so that tomorrow starts out incomplete.
        val guide = ServerDataContainer.getProgramGuide().apply { clear() }
        // Tomorrow is taken as midnight in the Prague zone.
        val tomorrow = DateTime.now(DateTimeZone.forID("Europe/Prague")).plusDays(1).withTimeAtStartOfDay()
        assertFalse(guide.hasWholeDayProgramsForChannels(tomorrow))

        // tomorrow.minusDays(2) is yesterday, and that load has to finish before tomorrow's is
        // requested.
        viewModel.getEpgDayObject(tomorrow.minusDays(2))
        idleUntil { viewModel.dayUpdate.value != null }
        viewModel.getEpgDayObject(tomorrow)
        viewModel.updateEpgAdapter()
        // Both the day marker and the grid update must show tomorrow before the guide is checked.
        idleUntil { viewModel.dayUpdate.value == tomorrow && viewModel.onUpdateEpg.value != null }
        assertTrue(guide.hasWholeDayProgramsForChannels(tomorrow))
        // The days before and after do not make today whole.
        assertFalse(guide.hasWholeDayProgramsForChannels(tomorrow.minusDays(1)))
        // Only the TV channels from the update are used.
        val tv = getTvChannels(viewModel.onUpdateEpg.value!!.channels)
        // The programme found at noon tomorrow on the first TV channel must belong to that
        // channel.
        assertEquals(tv.first().id, guide.getCurrentProgramOnChannel(tv.first(), tomorrow.plusHours(12))!!.channelId)
    }
}
