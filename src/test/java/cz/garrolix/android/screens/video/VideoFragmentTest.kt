package cz.garrolix.android.screens.video

import android.content.DialogInterface
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.View
import androidx.appcompat.app.AlertDialog
import cz.garrolix.android.BackendTest
import cz.garrolix.android.HiltTestActivity
import cz.garrolix.android.R
import cz.garrolix.android.common.media.controller.MediaController
import cz.garrolix.android.common.media.model.LivePlayback
import cz.garrolix.android.entities.context.PlayContext
import cz.garrolix.android.entities.playable.PlayableFactory
import cz.garrolix.android.fragment.MobileDataDialogFragment
import cz.garrolix.android.idleUntil
import cz.garrolix.android.repository.channel.ChannelRepository
import cz.garrolix.android.screenmanager.screens.VideoScreenFactory
import cz.garrolix.android.utils.collector.PlayCollectorData
import cz.garrolix.android.utils.collector.SourcePlay
import dagger.hilt.android.testing.HiltAndroidTest
import dagger.hilt.android.testing.HiltTestApplication
import javax.inject.Inject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities

@HiltAndroidTest
@Config(application = HiltTestApplication::class)
@RunWith(RobolectricTestRunner::class)
class VideoFragmentTest : BackendTest() {
    @Inject lateinit var channelRepository: ChannelRepository
    @Inject lateinit var playableFactory: PlayableFactory
    @Inject lateinit var mediaController: MediaController
    @Inject lateinit var videoScreenFactory: VideoScreenFactory

    private lateinit var fragment: VideoFragment

    @Before
    fun setUp() {
        hilt.inject()
        pairDevice()
        val activity = Robolectric.buildActivity(HiltTestActivity::class.java).setup().get()
        fragment = videoScreenFactory.create().retrieveFragmentInstance()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
    }

    @Test
    fun playsALiveChannelOnItsPlayer() {
        val channel = channelRepository.getTvChannels().blockingGet().first()
        val playable = playableFactory.createLivePlayable(channel)
        fragment.viewModel.play(playable, PlayContext.BROADCAST_EVENT, PlayCollectorData.SourcePlayCollectorData(SourcePlay.CHANNEL_LIST, playable.id))
        // The fragment's own media3 player fetches the stream (it has no decoder to play it here)
        idleUntil { backend.server.requests().any { channel.url!!.endsWith(it) } }
        assertEquals(channel.url, (mediaController.playback as LivePlayback).url)
        assertTrue(fragment.canEnterPipMode())
        fragment.viewModel.preferences.isPipEnabled = false
        assertFalse(fragment.canEnterPipMode())

        fragment.requireView().requireViewById<View>(R.id.video_play_pause).performClick()
        assertEquals(MediaController.State.PAUSED, mediaController.state.value)
    }

    @Test
    fun warnsOnceOfAMoveToMobileDataWhoseCancelStopsAndHidesItsPanelsInPip() {
        val connectivity = fragment.requireContext().applicationContext.getSystemService(ConnectivityManager::class.java)!!
        fun network(transport: Int) = shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addTransportType(transport) })
        fun warnings() = fragment.childFragmentManager.fragments.filterIsInstance<MobileDataDialogFragment>()
        val viewModel = fragment.viewModel
        // MainActivity hands each network change on: no warning with the setting off, nor on Wi-Fi.
        network(NetworkCapabilities.TRANSPORT_CELLULAR)
        viewModel.preferences.isMobileDataWarnings = false
        viewModel.showMobileDataDialog()
        network(NetworkCapabilities.TRANSPORT_WIFI)
        viewModel.preferences.isMobileDataWarnings = true
        viewModel.showMobileDataDialog()
        network(NetworkCapabilities.TRANSPORT_CELLULAR)
        repeat(2) { viewModel.showMobileDataDialog() }
        idleUntil { warnings().isNotEmpty() }
        assertEquals(1, warnings().size)
        (warnings().single().dialog as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idleUntil { mediaController.state.value == MediaController.State.STOPPED }

        fragment.requireView().requireViewById<View>(R.id.video_audio_subtitles_button).performClick()
        assertTrue(fragment.isAudioSubtitlesVisible())
        fragment.viewModel.isInPipModeState().value = true
        assertFalse(fragment.isAudioSubtitlesVisible())
        assertFalse(fragment.requireView().requireViewById<View>(R.id.video_controls).isShown)
    }
}
