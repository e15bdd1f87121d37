// Moves to src/test/java once AudioService is in the build (it waits for util/NotificationUtils.kt); it passed there
// against a local stand-in of NotificationUtils.
package cz.garrolix.android.screens.video

import android.os.Looper
import cz.garrolix.android.BackendTest
import cz.garrolix.android.common.media.TestPlayer
import cz.garrolix.android.common.media.controller.MediaController
import cz.garrolix.android.common.media.loader.PlaybackLoader
import cz.garrolix.android.entities.playable.PlayableFactory
import cz.garrolix.android.repository.channel.ChannelRepository
import dagger.hilt.android.testing.HiltAndroidTest
import dagger.hilt.android.testing.HiltTestApplication
import javax.inject.Inject
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Checks that AudioService keeps a started playback in the foreground and stops itself once the
 * media controller stops. The test gives the shared MediaController a TestPlayer and plays the
 * first live TV channel, then starts the service under Robolectric. The service's foreground
 * notification must carry the playback's title. After the main looper runs its queued work, the
 * player must be playing and the service still running. Stopping the controller and idling again
 * must make the service stop itself.
 */
@HiltAndroidTest
@Config(application = HiltTestApplication::class)
@RunWith(RobolectricTestRunner::class)
class AudioServiceTest : BackendTest() {
    @Inject lateinit var channelRepository: ChannelRepository
    @Inject lateinit var playableFactory: PlayableFactory
    @Inject lateinit var playbackLoader: PlaybackLoader
    @Inject lateinit var mediaController: MediaController

    @Test
    fun keepsThePlaybackInTheForegroundUntilItStops() {
        // The lateinit fields stay unset until inject runs, so it comes before every other step.
        hilt.inject()
        pairDevice()
        val player = TestPlayer()
        mediaController.setPlayer(player)
        val channel = channelRepository.getTvChannels().blockingGet().first()
        // runBlocking waits on the test thread for the loader's result before handing it to play.
        mediaController.play(runBlocking { playbackLoader.load(playableFactory.createLivePlayable(channel)) })

        // startCommand(0, 1) passes no flags and start id 1, and lastForegroundNotification is
        // read at once, so the notification must exist when the command returns.
        val service = Robolectric.buildService(AudioService::class.java).create().startCommand(0, 1).get()
        val notification = shadowOf(service).lastForegroundNotification
        assertEquals(mediaController.playback!!.playable!!.title, shadowOf(notification).contentTitle)
        // Work posted to the main looper runs only when it is idled, so the asserts below see its
        // effects only after this.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(player.isPlaying())
        assertFalse(shadowOf(service).isStoppedBySelf)

        mediaController.stop()
        // The work the stop posted must run before isStoppedBySelf can turn true.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(shadowOf(service).isStoppedBySelf)
    }
}
