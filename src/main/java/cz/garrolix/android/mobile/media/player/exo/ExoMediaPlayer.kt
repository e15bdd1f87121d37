/*
 * Implements the app's MediaPlayer over one ExoPlayer built at construction. A single
 * Player.Listener registered in init turns ExoPlayer's state changes, errors and subtitle cues
 * into calls on the MediaListener and SubtitleView set later, so those setters may be called
 * before or after play. Audio and subtitle tracks are addressed by their index among the track
 * groups of that type in currentTracks. Choices are applied by rebuilding
 * trackSelectionParameters. Some MediaPlayer calls have no counterpart here and return null,
 * false, zero or Unit.
 */
package cz.garrolix.android.mobile.media.player.exo

import android.content.Context
import android.media.PlaybackParams
import android.view.Surface
import android.widget.TextView
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.common.Tracks
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.RenderersFactory
import androidx.media3.ui.SubtitleView
import cz.garrolix.android.common.media.DecoderInitializedListener
import cz.garrolix.android.common.media.MediaListener
import cz.garrolix.android.common.media.MediaPlayer
import cz.garrolix.android.common.media.PlayResult
import cz.garrolix.android.common.media.ScalableSurfaceView
import cz.garrolix.android.videoinfo.VideoInfoChangeListener
import java.util.Locale

/**
 * The device's own player, over media3's ExoPlayer.
 */
class ExoMediaPlayer(context: Context, renderersFactory: RenderersFactory) : MediaPlayer {
    /**
     * Every other method works on this one player; after release() it must not be used again.
     */
    private val player = ExoPlayer.Builder(context, renderersFactory).build()
    /**
     * Events that arrive while no listener is set are dropped.
     */
    private var listener: MediaListener? = null
    private var subtitleView: SubtitleView? = null

    init {
        player.addListener(object : Player.Listener {
            override fun onPlaybackStateChanged(state: Int) {
                when (state) {
                    Player.STATE_BUFFERING -> listener?.onBuffering()
                    // READY is reached after preparing or buffering. It reports onPrepared when
                    // playback is meant to run and onPaused otherwise. STATE_IDLE reports nothing.
                    Player.STATE_READY -> if (player.playWhenReady) listener?.onPrepared() else listener?.onPaused()
                    Player.STATE_ENDED -> listener?.onCompletion()
                }
            }

            override fun onPlayerError(error: PlaybackException) {
                listener?.onError(error)
            }

            override fun onCues(cueGroup: androidx.media3.common.text.CueGroup) {
                // Cues go straight to the SubtitleView; with no view set, they are dropped.
                subtitleView?.setCues(cueGroup.cues)
            }
        })
    }

    override fun isPlaying() = player.isPlaying
    /**
     * Paused means ready but not meant to play, so the result is false while buffering or idle.
     */
    override fun isPaused() = !player.playWhenReady && player.playbackState == Player.STATE_READY
    override fun getCurrentPositionMs() = player.currentPosition
    /**
     * Returns null while ExoPlayer reports TIME_UNSET, that is, before the duration is known.
     */
    override fun getDuration() = player.duration.takeIf { it != C.TIME_UNSET }

    override fun play(url: String, seekToMs: Int?, hasDrm: Boolean, clearAudioTrackSelection: Boolean, playback: Any?): PlayResult {
        // Audio overrides are cleared before the new item is set, so a track picked for the
        // previous media does not carry over.
        if (clearAudioTrackSelection) player.trackSelectionParameters = player.trackSelectionParameters.buildUpon()
            .clearOverridesOfType(C.TRACK_TYPE_AUDIO).build()
        // A null seekToMs becomes TIME_UNSET, which means the default start position; 90000 starts
        // at 90 s.
        player.setMediaItem(MediaItem.fromUri(url), seekToMs?.toLong() ?: C.TIME_UNSET)
        player.prepare()
        player.playWhenReady = true
        // Success is returned at once; failures arrive later through onPlayerError.
        return PlayResult.Success(null)
    }

    override fun resume() = player.play()
    override fun seek(positionMs: Int, startPlaying: Boolean) {
        player.seekTo(positionMs.toLong())
        // With startPlaying false, the earlier play or pause state stays as it was.
        if (startPlaying) player.play()
    }

    override fun pause() = player.pause()
    override fun stop() = player.stop()

    override fun setPlaybackParams(params: PlaybackParams?) {
        // Only the speed is taken from the params; null params change nothing.
        params?.let { player.setPlaybackSpeed(it.speed) }
    }

    override fun setSurfaceView(surfaceView: ScalableSurfaceView?) = player.setVideoSurfaceView(surfaceView)
    /**
     * Video is drawn through setSurfaceView or setSurface, so no render view is returned.
     */
    override fun getSurfaceRenderView(): SurfaceRenderView? = null
    override fun setSurface(surface: Surface?) = player.setVideoSurface(surface)
    override fun setVolume(volume: Float) {
        player.volume = volume
    }

    override fun setVideoListener(listener: MediaListener?) {
        this.listener = listener
    }

    override fun setVideoInfoChangeListener(listener: VideoInfoChangeListener, period: Int, textView: TextView) {
        // Reports the current format once, at the time of the call. For example, 1920x1080 at
        // bitrate 4500000 gives "1920x1080 4500 kbps", and an unknown bitrate of -1 shows as 0
        // kbps. With no video format yet, the text is empty.
        listener.onVideoInfoChanged(player.videoFormat?.let { "${it.width}x${it.height} ${it.bitrate / 1000} kbps" }.orEmpty())
    }

    override fun setDecoderInitializedListener(listener: DecoderInitializedListener) = Unit
    override fun release() = player.release()
    override fun getBroadcastPositionMs(): Long? = null
    override fun isRemote() = false

    /**
     * Groups keep their order from currentTracks. Indexes from locales, selected and select all
     * refer to this filtered list, so they agree only while the tracks have not changed.
     */
    private fun groups(type: Int): List<Tracks.Group> = player.currentTracks.groups.filter { it.type == type }
    /**
     * Takes the language of the group's first format; a missing language becomes "und", the code
     * for undetermined.
     */
    private fun locales(type: Int) = groups(type).map { Locale(it.getTrackFormat(0).language ?: "und") }
    /**
     * Gives the index of the first selected group, or null when no group is selected.
     */
    private fun selected(type: Int) = groups(type).indexOfFirst { it.isSelected }.takeIf { it >= 0 }
    private fun select(type: Int, index: Int) {
        // An index out of range is ignored.
        val group = groups(type).getOrNull(index) ?: return
        // Turns the track type back on, so choosing a subtitle also enables subtitles. It pins
        // track 0 of the chosen group, replacing any earlier override of the same type.
        player.trackSelectionParameters = player.trackSelectionParameters.buildUpon()
            .setTrackTypeDisabled(type, false)
            .setOverrideForType(TrackSelectionOverride(group.mediaTrackGroup, 0)).build()
    }

    override fun getSupportsSeamlessAudioTrackSwitch() = true
    override fun getAudioTrackLocales() = locales(C.TRACK_TYPE_AUDIO)
    override fun containsMultipleAudioTracks() = groups(C.TRACK_TYPE_AUDIO).size > 1
    override fun getSelectedAudioTrack() = selected(C.TRACK_TYPE_AUDIO)
    override fun selectDefaultAudioTrack(language: String?) {
        // Sets only the preferred language; a null language means no preference. An override from
        // selectAudioTrack remains in the parameters.
        player.trackSelectionParameters = player.trackSelectionParameters.buildUpon().setPreferredAudioLanguage(language).build()
    }

    override fun selectAudioTrack(index: Int) = select(C.TRACK_TYPE_AUDIO, index)
    override fun containsSubtitleTracks() = groups(C.TRACK_TYPE_TEXT).isNotEmpty()
    override fun getSubtitleTrackLocales() = locales(C.TRACK_TYPE_TEXT)
    override fun getSelectedSubtitleTrack() = selected(C.TRACK_TYPE_TEXT)
    override fun selectSubtitleTrack(index: Int) = select(C.TRACK_TYPE_TEXT, index)
    override fun setSubtitlesEnabled(enabled: Boolean) {
        // isSubtitlesEnabled reads the same disabled-types set, so the two always agree.
        player.trackSelectionParameters = player.trackSelectionParameters.buildUpon().setTrackTypeDisabled(C.TRACK_TYPE_TEXT, !enabled).build()
    }

    override fun isSubtitlesEnabled() = !player.trackSelectionParameters.disabledTrackTypes.contains(C.TRACK_TYPE_TEXT)
    override fun setSubtitleView(subtitleView: SubtitleView?) {
        this.subtitleView = subtitleView
    }

    override fun stopRetries() = Unit
    /**
     * Changes nothing and returns 0.
     */
    override fun toggleAspectRatio() = 0
}
