/*
 * Builds the video screen around an ExoMediaPlayer created for each view and handed to the view
 * model, which passes it to the shared MediaController. The controller's state LiveData drives the
 * spinner, the error text and the play/pause icon. View model events supply error messages, the
 * mobile-data dialog and picture-in-picture changes. The track panel is filled from the
 * controller's current player each time it opens. Lifecycle hooks decide who owns the sound:
 * onStart stops the audio service, onStop may start it, and onDestroyView ends local playback
 * unless the activity is only changing configuration.
 */
package cz.garrolix.android.screens.video

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.ui.CaptionStyleCompat
import androidx.media3.ui.SubtitleView
import cz.garrolix.android.R
import cz.garrolix.android.common.error.ErrorResponseCode
import cz.garrolix.android.common.media.MediaPlayer
import cz.garrolix.android.common.media.ScalableSurfaceView
import cz.garrolix.android.common.media.controller.MediaController
import cz.garrolix.android.common.media.subtitles.SubtitleConfigurationManager
import cz.garrolix.android.common.translations.StringProvider
import cz.garrolix.android.common.translations.Translation
import cz.garrolix.android.common.translations.tr
import cz.garrolix.android.fragment.MobileDataDialogFragment
import cz.garrolix.android.mobile.media.player.exo.ExoMediaPlayer
import cz.garrolix.android.screens.detail.ErrorMessageConverter
import dagger.hilt.android.AndroidEntryPoint
import java.util.Locale
import javax.inject.Inject

/**
 * The video screen: the device's player on its surface, loading and error states, play/pause, and
 * a panel to pick the audio and subtitle tracks. It hides its controls in picture-in-picture.
 */
@AndroidEntryPoint(Fragment::class)
class VideoFragment : Hilt_VideoFragment() {
    @Inject lateinit var stringProvider: StringProvider
    @Inject lateinit var errorMessageConverter: ErrorMessageConverter
    @Inject lateinit var subtitleConfigurationManager: SubtitleConfigurationManager

    /**
     * The view model is scoped to the fragment, so it survives rotation while views and players
     * are rebuilt.
     */
    val viewModel: VideoViewModel by viewModels()

    /**
     * The player this view created; onDestroyView releases it and sets it to null.
     */
    private var player: MediaPlayer? = null
    private var audioSubtitlesPanel: View? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_video, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val context = requireContext()
        val surface = ScalableSurfaceView(context)
        // The surface is created in code and placed in the layout's container before the player
        // receives it.
        view.find<FrameLayout>(R.id.video_surface).addView(surface)
        val subtitles = view.find<SubtitleView>(R.id.video_subtitles)
        // Colours and text size come from the user's configuration. The window and edge colours
        // are transparent and the edge type is none, so only text and background show.
        with(subtitleConfigurationManager.configuration) {
            subtitles.setStyle(CaptionStyleCompat(textColor, backgroundColor, Color.TRANSPARENT, CaptionStyleCompat.EDGE_TYPE_NONE, Color.TRANSPARENT, null))
            subtitles.setFractionalTextSize(textSizeFraction)
            // The cues keep their lines: on top, the space left below them lifts them up.
            if (onTop) subtitles.setBottomPaddingFraction(0.8f)
        }
        // The surface and subtitle view are set before attachPlayer hands the player to the
        // controller.
        player = ExoMediaPlayer(context, DefaultRenderersFactory(context)).also {
            it.setSurfaceView(surface)
            it.setSubtitleView(subtitles)
            viewModel.attachPlayer(it)
        }

        val controller = viewModel.mediaController
        val progress = view.find<View>(R.id.video_progress)
        val error = view.find<TextView>(R.id.video_error)
        val playPause = view.find<ImageButton>(R.id.video_play_pause)
        // Only LOADING shows the spinner and only ERROR shows the error text. Every state except
        // PAUSED shows the pause icon, including LOADING and ERROR.
        controller.state.observe(viewLifecycleOwner) { state ->
            progress.isVisible = state == MediaController.State.LOADING
            error.isVisible = state == MediaController.State.ERROR
            // A generic text is set here; errorEvent below writes a specific message into the same
            // view, and whichever arrives last wins.
            if (state == MediaController.State.ERROR) error.text = stringProvider.tr(Translation.ERROR)
            playPause.setImageResource(
                if (state == MediaController.State.PAUSED) android.R.drawable.ic_media_play else android.R.drawable.ic_media_pause
            )
        }
        playPause.setOnClickListener {
            // Any state other than PAUSED, including LOADING or ERROR, asks the controller to
            // pause.
            if (controller.state.value == MediaController.State.PAUSED) controller.resume() else controller.pause()
        }

        audioSubtitlesPanel = view.find(R.id.video_audio_subtitles)
        view.find<TextView>(R.id.video_audio_title).text = stringProvider.tr(Translation.AUDIO)
        view.find<TextView>(R.id.video_subtitles_title).text = stringProvider.tr(Translation.SUBTITLES)
        view.find<Button>(R.id.video_audio_subtitles_button).apply {
            text = stringProvider.tr(Translation.SUBTITLES)
            setOnClickListener { showSubtitleAudioFragment() }
        }

        viewModel.errorEvent.observe(viewLifecycleOwner) {
            // The throwable's message is compared with the NOT_ALLOWED code, which gets its own
            // text; any other error goes through the converter.
            error.text = if (it.message == ErrorResponseCode.NOT_ALLOWED.id) stringProvider.tr(Translation.YOU_CANT_PLAY_THIS_PROGRAM) else errorMessageConverter.handleError(it)
        }
        viewModel.mobileDataDialogEvent.observe(viewLifecycleOwner) {
            // Choosing cancel in the warning stops the playback through the controller.
            MobileDataDialogFragment().apply { setOnCancelClickListener { controller.stop() } }
                .show(childFragmentManager, MobileDataDialogFragment.TAG)
        }
        view.find<View>(R.id.video_fullscreen).setOnClickListener { viewModel.toggleFullscreen() }
        val controls = view.find<View>(R.id.video_controls)
        // Entering picture-in-picture also closes the track panel.
        viewModel.isInPipModeState().observe(viewLifecycleOwner) { inPip ->
            controls.isVisible = !inPip
            if (inPip) hideSubtitleAudioFragment()
        }
    }

    /**
     * Only a playback on this device's player fits a floating window, and only with the setting on.
     */
    fun canEnterPipMode() = viewModel.preferences.isPipEnabled &&
        viewModel.mediaController.playback != null && viewModel.mediaController.player?.isRemote() == false

    /**
     * False once the view is gone, because the panel reference is cleared in onDestroyView.
     */
    fun isAudioSubtitlesVisible() = audioSubtitlesPanel?.isVisible == true

    fun hideSubtitleAudioFragment() {
        audioSubtitlesPanel?.isVisible = false
    }

    private fun showSubtitleAudioFragment() {
        // Nothing opens without a view or without a player on the controller.
        val panel = audioSubtitlesPanel ?: return
        val player = viewModel.mediaController.player ?: return
        // Audio has no off choice, so indices start at 0, and the player's selected audio track is
        // checked.
        fillTracks(panel.find(R.id.video_audio_tracks), player.getAudioTrackLocales(), player.getSelectedAudioTrack(), null) {
            player.selectAudioTrack(it)
        }
        // With subtitles disabled the selection becomes null, which fillTracks treats as -1, so
        // the off choice is checked.
        val subtitle = player.getSelectedSubtitleTrack().takeIf { player.isSubtitlesEnabled() }
        fillTracks(panel.find(R.id.video_subtitle_tracks), player.getSubtitleTrackLocales(), subtitle, getString(R.string.video_subtitles_off)) {
            // Index -1 (off) disables subtitles; any other index enables them and selects that
            // track.
            player.setSubtitlesEnabled(it >= 0)
            if (it >= 0) player.selectSubtitleTrack(it)
        }
        panel.isVisible = true
    }

    /**
     * One choice per track; with an off label, a first choice (index -1) for none.
     */
    private fun fillTracks(group: RadioGroup, locales: List<Locale>, selected: Int?, offLabel: String?, select: (Int) -> Unit) {
        group.removeAllViews()
        // Example: with an off label and two locales, the labels are [off, first language, second
        // language] with indices -1, 0 and 1. Without the label there are two choices, with
        // indices 0 and 1.
        val labels = listOfNotNull(offLabel) + locales.map { it.displayLanguage }
        val first = if (offLabel == null) 0 else -1
        labels.forEachIndexed { i, label ->
            val index = i + first
            group.addView(RadioButton(group.context).apply {
                text = label
                // A null selection counts as -1: it checks the off choice when there is one, and
                // otherwise nothing is checked.
                isChecked = index == (selected ?: -1)
                setOnClickListener {
                    select(index)
                    // Picking any choice also closes the panel.
                    hideSubtitleAudioFragment()
                }
            })
        }
    }

    /** Back in the app, the screen's own player takes the sound over from the audio service. */
    override fun onStart() {
        super.onStart()
        AudioService.stop(requireContext())
    }

    /** Leaving the app while a playback plays keeps its sound in the audio service. */
    override fun onStop() {
        // No service is started during rotation, in picture-in-picture, or in any state other than
        // PLAYING, so a paused or loading playback is not carried on.
        if (!requireActivity().isChangingConfigurations && viewModel.isInPipModeState().value != true &&
            viewModel.mediaController.state.value == MediaController.State.PLAYING) AudioService.start(requireContext())
        super.onStop()
    }

    /**
     * Leaving the screen ends the playback on this device; a rotation only hands it to the next
     * view's player. A Chromecast keeps playing.
     */
    override fun onDestroyView() {
        val controller = viewModel.mediaController
        // setPlayer(null) runs even on rotation, because this view's player is released below; the
        // next view attaches its own.
        if (controller.player?.isRemote() == false) {
            if (!requireActivity().isChangingConfigurations) controller.stop()
            controller.setPlayer(null)
        }
        // The player is released only after the controller has let go of it.
        player?.release()
        player = null
        audioSubtitlesPanel = null
        super.onDestroyView()
    }

    /**
     * requireViewById throws when the id is missing, so a layout without it fails at once instead
     * of giving null.
     */
    private fun <T : View> View.find(id: Int): T = ViewCompat.requireViewById(this, id)
}
