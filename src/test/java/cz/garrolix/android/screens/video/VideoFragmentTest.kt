package cz.garrolix.android.screens.video

import android.content.DialogInterface
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import cz.garrolix.android.BackendTest
import cz.garrolix.android.HiltTestActivity
import cz.garrolix.android.R
import cz.garrolix.android.common.media.controller.MediaController
import cz.garrolix.android.common.media.model.LivePlayback
import cz.garrolix.android.common.translations.StringProvider
import cz.garrolix.android.common.translations.Translation
import cz.garrolix.android.common.translations.tr
import cz.garrolix.android.entities.context.PlayContext
import cz.garrolix.android.entities.playable.LivePlayable
import cz.garrolix.android.entities.playable.PlayableFactory
import cz.garrolix.android.fragment.MobileDataDialogFragment
import cz.garrolix.android.idleUntil
import cz.garrolix.android.repository.EpgRepository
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
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * Drives VideoFragment inside a HiltTestActivity through its view model and the shared
 * MediaController. setUp starts the host activity and adds the fragment made by VideoScreenFactory
 * to the content view before each test. The first test plays a live channel, then covers PiP, the
 * move to the background and pause. The second covers the error text for a refused time-shift play
 * and for a stream the player cannot read. The third covers the mobile-data warning and its
 * cancel, and the panels hidden in PiP. Each test waits on asynchronous state with idleUntil
 * rather than idling once.
 */
@HiltAndroidTest
@Config(application = HiltTestApplication::class)
@RunWith(RobolectricTestRunner::class)
class VideoFragmentTest : BackendTest() {
    @Inject lateinit var channelRepository: ChannelRepository
    @Inject lateinit var playableFactory: PlayableFactory
    @Inject lateinit var mediaController: MediaController
    @Inject lateinit var videoScreenFactory: VideoScreenFactory
    @Inject lateinit var epgRepository: EpgRepository
    @Inject lateinit var stringProvider: StringProvider

    /**
     * Set anew in setUp for each test, so it is read only after setUp.
     */
    private lateinit var fragment: VideoFragment
    private lateinit var host: ActivityController<HiltTestActivity>

    @Before
    fun setUp() {
        hilt.inject()
        pairDevice()
        host = Robolectric.buildActivity(HiltTestActivity::class.java).setup()
        fragment = videoScreenFactory.create().retrieveFragmentInstance()
        // commitNow attaches the fragment synchronously, so requireView works as soon as setUp
        // returns.
        host.get().supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
    }

    @Test
    fun playsALiveChannelOnItsPlayer() {
        val channel = channelRepository.getTvChannels().blockingGet().first()
        val playable = playableFactory.createLivePlayable(channel)
        // The collector data names the channel list as the source and carries the playable's id.
        fragment.viewModel.play(playable, PlayContext.BROADCAST_EVENT, PlayCollectorData.SourcePlayCollectorData(SourcePlay.CHANNEL_LIST, playable.id))
        // The fragment's own media3 player plays the stub's stream, its audio on the host's decoder.
        idleUntil { mediaController.state.value == MediaController.State.PLAYING }
        // Index 0 is the audio track the player has selected.
        assertEquals(0, mediaController.player!!.getSelectedAudioTrack())
        assertEquals(channel.url, (mediaController.playback as LivePlayback).url)
        // PiP is allowed while playing with the setting on; switching the preference off must turn
        // canEnterPipMode false at once, with no idling.
        assertTrue(fragment.canEnterPipMode())
        fragment.viewModel.preferences.isPipEnabled = false
        assertFalse(fragment.canEnterPipMode())
        // Sending the host to the background during playback must start AudioService;
        // nextStartedService returns the recorded start of a service.
        host.pause().stop()
        assertEquals(AudioService::class.java.name, shadowOf(host.get().application).nextStartedService.component!!.className)

        // Back in the foreground, one click takes the playing controller to PAUSED synchronously,
        // as no idling comes before the assert.
        host.start().resume()
        fragment.requireView().requireViewById<View>(R.id.video_play_pause).performClick()
        assertEquals(MediaController.State.PAUSED, mediaController.state.value)
    }

    @Test
    fun showsWhyAPlaybackFailed() {
        val error = fragment.requireView().requireViewById<TextView>(R.id.video_error)
        // The first channel without timeshift, so a time-shift play of one of its programmes is
        // refused.
        val kids = channelRepository.getTvChannels().blockingGet().first { !it.timeshift }
        // Today's EPG, taken from the start of the day in the Europe/Prague zone, is a map keyed
        // by channel id; getValue throws if the channel has no entry, and first takes its first
        // programme.
        val started = epgRepository.getDayEpg(DateTime.now(DateTimeZone.forID("Europe/Prague")).withTimeAtStartOfDay()).blockingGet().getValue(kids.id).first()
        val playable = playableFactory.createTsPlayable(kids, started)
        fragment.viewModel.play(playable, PlayContext.BROADCAST_EVENT, PlayCollectorData.SourcePlayCollectorData(SourcePlay.EPG, playable.id))
        idleUntil { error.isShown }
        assertEquals(stringProvider.tr(Translation.YOU_CANT_PLAY_THIS_PROGRAM), error.text.toString())

        // The player cannot read the stream: a picture where the playlist should be.
        mediaController.play(LivePlayback(LivePlayable(kids), backend.server.baseUrl() + "img/ct1.m3u8"))
        // An unreadable stream moves the controller to ERROR, and the error view then shows the
        // generic ERROR text instead of the earlier message.
        idleUntil { mediaController.state.value == MediaController.State.ERROR }
        assertTrue(error.isShown)
        assertEquals(stringProvider.tr(Translation.ERROR), error.text.toString())
    }

    @Test
    fun warnsOnceOfAMoveToMobileDataWhoseCancelStopsAndHidesItsPanelsInPip() {
        val connectivity = fragment.requireContext().applicationContext.getSystemService(ConnectivityManager::class.java)!!
        // Replaces the active network's capabilities with new ones that carry only the given
        // transport.
        fun network(transport: Int) = shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addTransportType(transport) })
        // Lists the warning dialogs that are child fragments of the video fragment.
        fun warnings() = fragment.childFragmentManager.fragments.filterIsInstance<MobileDataDialogFragment>()
        val viewModel = fragment.viewModel
        // MainActivity hands each network change on: no warning with the setting off, nor on Wi-Fi.
        network(NetworkCapabilities.TRANSPORT_CELLULAR)
        // With warnings off on cellular, and then on Wi-Fi with warnings on, a call must show
        // nothing; only the cellular calls with warnings on may show a dialog.
        viewModel.preferences.isMobileDataWarnings = false
        viewModel.showMobileDataDialog()
        network(NetworkCapabilities.TRANSPORT_WIFI)
        viewModel.preferences.isMobileDataWarnings = true
        viewModel.showMobileDataDialog()
        network(NetworkCapabilities.TRANSPORT_CELLULAR)
        // Two calls in a row must still leave exactly one dialog, as the size check below
        // requires.
        repeat(2) { viewModel.showMobileDataDialog() }
        idleUntil { warnings().isNotEmpty() }
        assertEquals(1, warnings().size)
        (warnings().single().dialog as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // The negative button must stop playback, so the test waits for STOPPED.
        idleUntil { mediaController.state.value == MediaController.State.STOPPED }

        // The audio and subtitles panel opens on click, and entering PiP must hide it and the
        // video controls.
        fragment.requireView().requireViewById<View>(R.id.video_audio_subtitles_button).performClick()
        assertTrue(fragment.isAudioSubtitlesVisible())
        // Setting the view model's PiP state to true is how this test enters PiP.
        fragment.viewModel.isInPipModeState().value = true
        assertFalse(fragment.isAudioSubtitlesVisible())
        assertFalse(fragment.requireView().requireViewById<View>(R.id.video_controls).isShown)
    }
}
