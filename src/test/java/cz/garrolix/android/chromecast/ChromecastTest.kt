/*
 * Robolectric tests with Hilt that check what reaches the cast receiver. Each test starts a
 * session in the injected CastSessions with its own client, then plays media through
 * MediaController or through the handler's chromecastPlayer. It then checks the MediaInfo objects
 * the client records: URL, content type, stream type, metadata and customData JSON. setUp must
 * inject before any field is used, and idle() has to run before reading controller state that
 * follows receiver status.
 */
package cz.garrolix.android.chromecast

import android.os.Looper
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaMetadata
import cz.garrolix.android.ChromecastHandler
import cz.garrolix.android.BackendTest
import cz.garrolix.android.common.media.PlayResult
import cz.garrolix.android.common.media.PlayResultError
import cz.garrolix.android.common.media.controller.MediaController
import cz.garrolix.android.common.media.controller.MediaController.State
import cz.garrolix.android.common.media.loader.PlaybackLoader
import cz.garrolix.android.common.media.model.VodPlayback
import cz.garrolix.android.entities.playable.LivePlayable
import cz.garrolix.android.entities.playable.PlayableFactory
import cz.garrolix.android.entities.playable.VodPlayable
import cz.garrolix.android.entities.playable.VodTrailerPlayable
import cz.garrolix.android.entities.vod.VodEntry
import cz.garrolix.android.entities.vod.VodEvent
import cz.garrolix.android.mobile.core.containers.ServerDataContainer
import cz.garrolix.android.repository.EpgRepository
import cz.garrolix.android.repository.channel.ChannelRepository
import dagger.hilt.android.testing.HiltAndroidTest
import dagger.hilt.android.testing.HiltTestApplication
import javax.inject.Inject
import kotlinx.coroutines.runBlocking
import org.joda.time.DateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@HiltAndroidTest
@Config(application = HiltTestApplication::class)
@RunWith(RobolectricTestRunner::class)
class ChromecastTest : BackendTest() {
    @Inject lateinit var handler: ChromecastHandler
    @Inject lateinit var castSessions: CastSessions
    @Inject lateinit var mediaController: MediaController
    @Inject lateinit var channelRepository: ChannelRepository
    @Inject lateinit var epgRepository: EpgRepository
    @Inject lateinit var playableFactory: PlayableFactory
    @Inject lateinit var playbackLoader: PlaybackLoader

    /**
     * JUnit builds a new test instance per test, so each test starts with a fresh client whose
     * loaded list is empty.
     */
    private val client = StandInRemoteMediaClient()
    /**
     * This cast only works while the injected CastSessions binding is a StandInCastSessions; any
     * other binding throws ClassCastException here.
     */
    private val sessions get() = castSessions as StandInCastSessions

    @Before
    fun setUp() = hilt.inject()

    /**
     * Runs the tasks queued on the main looper, so callbacks posted there reach
     * mediaController.state before it is asserted.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Plays a raw URL through the chromecastPlayer and returns its PlayResult, so a test can check
     * failures such as the DRM case.
     */
    private fun cast(url: String, hasDrm: Boolean = false): PlayResult =
        handler.chromecastPlayer.play(url, null, hasDrm, true, null)

    @Test
    fun sessionCastsTheLiveChannelAndHandsItBackWhenItEnds() {
        pairDevice()
        val channel = channelRepository.getTvChannels().blockingGet().first()
        // The program guide is filled before the playable is built, and the subtitle assertion
        // below dereferences playable.program with !!.
        ServerDataContainer.getProgramGuide().putPrograms(epgRepository.getDayEpg(DateTime.now()).blockingGet())
        val playable = playableFactory.createLivePlayable(channel) as LivePlayable
        // Playback starts before any session exists, yet the single MediaInfo is expected right
        // after sessions.start, so starting a session must load the current media.
        mediaController.play(runBlocking { playbackLoader.load(playable, isChromecast = true) })

        sessions.start(client)
        assertTrue(handler.isCasting())
        assertSame(client, handler.chromecastPlayer.remoteMediaClient)
        val info = client.loaded.single()
        assertEquals(channel.url, info.contentId)
        assertEquals("application/x-mpegURL", info.contentType)
        assertEquals(MediaInfo.STREAM_TYPE_LIVE, info.streamType)
        assertEquals(playable.title, info.metadata!!.getString(MediaMetadata.KEY_TITLE))
        assertEquals(playable.program!!.title, info.metadata!!.getString(MediaMetadata.KEY_SUBTITLE))
        assertEquals(playable.poster, info.metadata!!.images.single().url.toString())
        // Live channels are sent with type 0 and the channel id as a string.
        assertEquals("""{"type":0,"id":"${channel.id}"}""", info.customData.toString())

        // Ending the session stops casting, clears the controller's player and removes every
        // callback from the client.
        sessions.end()
        assertFalse(handler.isCasting())
        assertNull(mediaController.player)
        assertTrue(client.callbacks.isEmpty())
    }

    @Test
    fun vodTitleAndTrailerAreCastWithTheirIds() {
        sessions.start(client)
        // The entry has one normal event (70) and one trailer event (71); the customData vodId
        // shows which one was picked.
        val entry = VodEntry(7, "Film", poster = "http://img/7.png", events = listOf(VodEvent(70), VodEvent(71, trailer = true)))
        mediaController.play(VodPlayback(VodPlayable(entry), "http://cdn/7/manifest.mpd"))
        var info = client.loaded.last()
        assertEquals("http://cdn/7/manifest.mpd", info.contentId)
        assertEquals("application/dash+xml", info.contentType)
        assertEquals(MediaInfo.STREAM_TYPE_BUFFERED, info.streamType)
        assertEquals("Film", info.metadata!!.getString(MediaMetadata.KEY_TITLE))
        assertEquals("http://img/7.png", info.metadata!!.images.single().url.toString())
        // The full title uses the non-trailer event, so vodId is 70 and trailer is false.
        assertEquals("""{"type":3,"id":"7","vodId":70,"series":false,"trailer":false}""", info.customData.toString())

        mediaController.play(VodPlayback(VodTrailerPlayable(entry), "http://cdn/7/trailer.mp4"))
        info = client.loaded.last()
        assertEquals("video/mp4", info.contentType)
        // The trailer playable picks event 71 and sets trailer to true, while id stays the entry
        // id 7.
        assertEquals("""{"type":3,"id":"7","vodId":71,"series":false,"trailer":true}""", info.customData.toString())
    }

    @Test
    fun contentTypeFollowsTheStreamUrl() {
        sessions.start(client)
        // The content type comes from the URL. The query string does not hide ".m3u8", and a URL
        // with no known suffix falls back to audio/mp3.
        listOf("http://s/a.m3u8?x=1", "http://s/a.mpd", "http://s/a.mp4", "http://s/radio").forEach { cast(it) }
        assertEquals(listOf("application/x-mpegURL", "application/dash+xml", "video/mp4", "audio/mp3"), client.loaded.map { it.contentType })
        // A URL cast directly, with no playable behind it, carries only type -1 in customData.
        assertEquals("""{"type":-1}""", client.loaded.last().customData.toString())
    }

    @Test
    fun theSameMediaResumesInsteadOfLoadingAgain() {
        sessions.start(client)
        cast("http://s/a.m3u8")
        handler.chromecastPlayer.pause()
        assertTrue(handler.chromecastPlayer.isPaused())
        cast("http://s/a.m3u8")
        // The second cast of the same URL resumes playback instead of loading again, so exactly
        // one MediaInfo was recorded.
        assertEquals(1, client.loaded.size)
        assertTrue(handler.chromecastPlayer.isPlaying())
    }

    @Test
    fun drmStreamWithoutRegistrationIsNotCast() {
        sessions.start(client)
        val result = cast("http://s/a.mpd", hasDrm = true)
        assertEquals(PlayResultError.DRM_REGISTRATION_INFO_NOT_AVAILABLE, (result as PlayResult.Failure).error)
        // When DRM registration data is missing, the call fails before anything is loaded on the
        // client.
        assertTrue(client.loaded.isEmpty())
    }

    @Test
    fun receiverStatusDrivesThePlayerState() {
        sessions.start(client)
        cast("http://s/a.mp4")
        idle()
        assertEquals(State.PLAYING, mediaController.state.value)
        client.pause()
        idle()
        assertEquals(State.PAUSED, mediaController.state.value)
        client.play()
        // finish() right after play() ends the media, and the controller then settles on IDLE
        // rather than PLAYING.
        client.finish()
        idle()
        assertEquals(State.IDLE, mediaController.state.value)
    }
}
