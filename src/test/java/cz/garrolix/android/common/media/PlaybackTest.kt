/*
 * Runs playback against the test backend and checks which URLs reach a TestPlayer and what state
 * MediaController reports. setUp must run its steps in order: inject, pair the device, load
 * today's Prague-time guide into the shared program guide, pick a timeshift channel and its
 * programmes, then give the controller the shared TestPlayer. Requests either go through a
 * VideoViewModel built on a fresh HiltTestActivity, or go directly through PlaybackLoader and
 * MediaController. The tests cover a live channel with timeshift, a past programme with seek,
 * pause, resume and stop, a cast ending mid-request, guide adjacency, and a stream the server
 * refuses.
 */
package cz.garrolix.android.common.media

import androidx.activity.viewModels
import cz.garrolix.android.HiltTestActivity
import cz.garrolix.android.BackendTest
import cz.garrolix.android.idleUntil
import cz.garrolix.android.chromecast.CastSessions
import cz.garrolix.android.chromecast.StandInCastSessions
import cz.garrolix.android.chromecast.StandInRemoteMediaClient
import cz.garrolix.android.common.media.controller.MediaController
import cz.garrolix.android.common.media.loader.PlaybackLoader
import cz.garrolix.android.common.media.model.LivePlayback
import cz.garrolix.android.common.media.model.TsPlayback
import cz.garrolix.android.common.media.queue.PlaybackQueue
import cz.garrolix.android.entities.context.PlayContext
import cz.garrolix.android.entities.playable.Playable
import cz.garrolix.android.entities.playable.PlayableFactory
import cz.garrolix.android.entities.playbase.Channel
import cz.garrolix.android.entities.playbase.Program
import cz.garrolix.android.mobile.core.containers.ServerDataContainer
import cz.garrolix.android.screens.video.VideoViewModel
import cz.garrolix.android.utils.collector.PlayCollectorData
import cz.garrolix.android.utils.collector.SourcePlay
import cz.garrolix.android.repository.EpgRepository
import cz.garrolix.android.repository.channel.ChannelRepository
import cz.garrolix.android.vast.VastFreeSeek
import cz.garrolix.androidapi.exception.ErrorResponseException
import dagger.hilt.android.testing.HiltAndroidTest
import dagger.hilt.android.testing.HiltTestApplication
import javax.inject.Inject
import kotlinx.coroutines.runBlocking
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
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
class PlaybackTest : BackendTest() {
    /**
     * These lateinit fields are filled only by hilt.inject() in setUp, so reading one before that
     * throws.
     */
    @Inject lateinit var channelRepository: ChannelRepository
    @Inject lateinit var epgRepository: EpgRepository
    @Inject lateinit var playableFactory: PlayableFactory
    @Inject lateinit var playbackLoader: PlaybackLoader
    @Inject lateinit var mediaController: MediaController
    @Inject lateinit var playbackQueue: PlaybackQueue
    @Inject lateinit var vastFreeSeek: VastFreeSeek
    @Inject lateinit var castSessions: CastSessions

    /**
     * One instance serves as both the controller's player from setUp and the default screen
     * player, so its urls list records everything played in a test.
     */
    private val player = TestPlayer()
    private lateinit var channel: Channel
    private lateinit var programs: List<Program>

    @Before
    fun setUp() {
        hilt.inject()
        pairDevice()
        // The guide is fetched per day keyed on midnight in the Prague zone, so "today" follows
        // that zone and not the JVM default.
        val today = DateTime.now(DateTimeZone.forID("Europe/Prague")).withTimeAtStartOfDay()
        val epg = epgRepository.getDayEpg(today).blockingGet()
        // The guide is cleared before putting today's programmes, so programmes left by an earlier
        // test do not stay in the shared container.
        ServerDataContainer.getProgramGuide().apply { clear(); putPrograms(epg) }
        // first throws NoSuchElementException if the backend offers no channel with timeshift,
        // which fails every test in setUp.
        channel = channelRepository.getTvChannels().blockingGet().first { it.timeshift }
        // getValue throws if the day's guide has no entry for the chosen channel.
        programs = epg.getValue(channel.id)
        // This has to come after injection, since mediaController is a lateinit field set by
        // hilt.inject().
        mediaController.setPlayer(player)
    }


    /**
     * Each call builds a new activity, so each call also gets a separate VideoViewModel, which is
     * created lazily when attachPlayer is first called on it.
     */
    private fun videoViewModel(screenPlayer: MediaPlayer = player): VideoViewModel {
        val activity = Robolectric.buildActivity(HiltTestActivity::class.java).setup().get()
        val viewModel: VideoViewModel by activity.viewModels()
        viewModel.attachPlayer(screenPlayer)
        return viewModel
    }

    /**
     * Every request uses the same context and the channel-list source, with collector data keyed
     * on the playable's id.
     */
    private fun VideoViewModel.request(playable: Playable) =
        play(playable, PlayContext.BROADCAST_EVENT, PlayCollectorData.SourcePlayCollectorData(SourcePlay.CHANNEL_LIST, playable.id))

    @Test
    fun playsALiveChannelAndItsProgrammeTimeshift() {
        val viewModel = videoViewModel()
        viewModel.request(playableFactory.createLivePlayable(channel))
        // Playing is asynchronous, so the test waits for the first URL before reading it.
        idleUntil { player.urls.isNotEmpty() }
        // single() also fails if more than one URL was played.
        assertEquals(channel.url, player.urls.single())
        val playback = mediaController.playback as LivePlayback
        // The test waits for PLAYING and for timeshift to be initialised, so that timeShift!!
        // below does not throw.
        idleUntil { mediaController.state.value == MediaController.State.PLAYING && playback.isTimeShiftInitialized }
        // A live timeshift must allow a positive free-seek window.
        assertTrue(playback.timeShift!!.freeSeekSeconds > 0)
        // The timeshift's free-seek value must equal the one VastFreeSeek holds.
        assertEquals(playback.timeShift!!.freeSeekSeconds, vastFreeSeek.freeSeekSeconds)
    }

    @Test
    fun playsAProgrammeBackInTimeAndControlsIt() {
        // Early in the day no programme of today has ended yet.
        val past = programs.firstOrNull { it.endTime!!.isBeforeNow }
            ?: epgRepository.getDayEpg(DateTime.now(DateTimeZone.forID("Europe/Prague")).withTimeAtStartOfDay().minusDays(1)).blockingGet().getValue(channel.id).last()
        // The suspending load runs in runBlocking, and the cast fails the test if the loader
        // returns anything but a TsPlayback.
        val playback = runBlocking { playbackLoader.load(playableFactory.createTsPlayable(channel, past)) } as TsPlayback
        // The URL carries the programme start in Unix seconds, for example a start of
        // 1700000000000 ms gives start=1700000000.
        assertTrue(playback.url.contains("start=${past.startTime!!.millis / 1000}"))
        mediaController.play(playback)
        // freeSeekSeconds * 500 is half the free-seek window in milliseconds, for example 60 s
        // gives 30000 ms.
        mediaController.seek(playback.timeShift.freeSeekSeconds * 500)
        // TestPlayer.seek stores the position as given, so this shows the controller passes the
        // value through unchanged.
        assertEquals(playback.timeShift.freeSeekSeconds * 500L, player.positionMs)

        mediaController.pause()
        assertEquals(MediaController.State.PAUSED, mediaController.state.value)
        assertTrue(player.isPaused())
        mediaController.resume()
        assertTrue(player.isPlaying())
        // After stop the controller drops its playback and reports STOPPED.
        mediaController.stop()
        assertNull(mediaController.playback)
        assertEquals(MediaController.State.STOPPED, mediaController.state.value)
    }

    @Test
    fun aPlaybackStartedWhileCastingGoesOnWithItsScreensPlayerWhenTheCastEnds() {
        // The first screen attaches the shared player before casting starts.
        videoViewModel()
        (castSessions as StandInCastSessions).start(StandInRemoteMediaClient())
        // A new video screen while casting.
        val screenPlayer = TestPlayer()
        // A second screen with its own player asks for the live channel while the cast session is
        // active.
        videoViewModel(screenPlayer).request(playableFactory.createLivePlayable(channel))
        (castSessions as StandInCastSessions).end()
        // Only after the cast ends does the request reach the second screen's player.
        idleUntil { screenPlayer.urls.isNotEmpty() }
        assertEquals(channel.url, screenPlayer.urls.single())
        // The shared player from the first screen gets nothing.
        assertTrue(player.urls.isEmpty())
    }

    @Test
    fun adjacentProgrammesFollowTheGuide() {
        // For example, 9 programmes give index 4.
        val middle = programs[programs.size / 2]
        val adjacent = playbackQueue.adjacentTo(middle).blockingGet()
        // The previous programme ends exactly when the middle one starts, so the guide has no gap
        // on either side.
        assertEquals(middle.startTime, adjacent.previous!!.endTime)
        assertEquals(middle.endTime, adjacent.next!!.startTime)
        // The day's last programme gets no next entry from adjacentTo.
        assertNull(playbackQueue.adjacentTo(programs.last()).blockingGet().next)
    }

    @Test
    fun aRefusedStreamIsAnError() {
        // Late in the day the next programme is tomorrow's.
        val future = programs.firstOrNull { it.startTime!!.isAfterNow }
            ?: epgRepository.getDayEpg(DateTime.now(DateTimeZone.forID("Europe/Prague")).withTimeAtStartOfDay().plusDays(1)).blockingGet().getValue(channel.id).first()
        // The programme has not started yet, and the server refuses its stream.
        val viewModel = videoViewModel()
        viewModel.request(playableFactory.createTsPlayable(channel, future))
        // The failure is reported asynchronously through the controller state.
        idleUntil { mediaController.state.value == MediaController.State.ERROR }
        // The cast fails the test if the error is not an ErrorResponseException, and the message
        // must be the server's text.
        assertEquals("bad event", (viewModel.errorEvent.value as ErrorResponseException).message)
        // A refused stream never reaches the player.
        assertTrue(player.urls.isEmpty())
    }
}
