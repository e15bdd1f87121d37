/*
 * Fakes MediaPlayer with state held in memory. play records the URL, sets the position and the
 * playing flag, and calls the listener's onPrepared synchronously. pause, stop and resume only
 * flip the flag, and seek only sets the position. The other members do nothing or return empty,
 * false or null.
 */
package cz.garrolix.android.common.media

import android.media.PlaybackParams
import android.view.Surface
import android.widget.TextView
import androidx.media3.ui.SubtitleView
import cz.garrolix.android.mobile.media.player.exo.SurfaceRenderView
import cz.garrolix.android.videoinfo.VideoInfoChangeListener
import java.util.Locale

/**
 * The device's decoder and screen for tests: takes the URL it is given and reports it prepared.
 */
class TestPlayer : MediaPlayer {
    /**
     * Every URL passed to play, in order; tests read it to check what was played and how many
     * times.
     */
    val urls = mutableListOf<String>()
    /**
     * Both play and seek write this value, and tests may also set it directly.
     */
    var positionMs = 0L
    private var listener: MediaListener? = null
    private var playing = false

    override fun isPlaying() = playing
    /**
     * This is only the negation of playing, so a stopped or never-started player also reports
     * paused.
     */
    override fun isPaused() = !playing
    override fun getCurrentPositionMs() = positionMs
    override fun getDuration(): Long? = null
    /**
     * A null seekToMs starts at 0. onPrepared fires before play returns, so only a listener set
     * beforehand sees it.
     */
    override fun play(url: String, seekToMs: Int?, hasDrm: Boolean, clearAudioTrackSelection: Boolean, playback: Any?): PlayResult {
        urls += url
        positionMs = seekToMs?.toLong() ?: 0
        playing = true
        listener?.onPrepared()
        return PlayResult.Success(null)
    }

    override fun resume() {
        playing = true
    }

    /**
     * startPlaying is ignored, and the playing flag stays as it was.
     */
    override fun seek(positionMs: Int, startPlaying: Boolean) {
        this.positionMs = positionMs.toLong()
    }

    override fun pause() {
        playing = false
    }

    /**
     * stop leaves urls and positionMs as they are.
     */
    override fun stop() {
        playing = false
    }

    override fun setVideoListener(listener: MediaListener?) {
        this.listener = listener
    }

    override fun setPlaybackParams(params: PlaybackParams?) = Unit
    override fun setSurfaceView(surfaceView: ScalableSurfaceView?) = Unit
    override fun getSurfaceRenderView(): SurfaceRenderView? = null
    override fun setSurface(surface: Surface?) = Unit
    override fun setVolume(volume: Float) = Unit
    override fun setVideoInfoChangeListener(listener: VideoInfoChangeListener, period: Int, textView: TextView) = Unit
    override fun setDecoderInitializedListener(listener: DecoderInitializedListener) = Unit
    override fun release() = Unit
    override fun getBroadcastPositionMs(): Long? = null
    /**
     * The player always reports itself as local, never remote.
     */
    override fun isRemote() = false
    override fun getSupportsSeamlessAudioTrackSwitch() = false
    override fun getAudioTrackLocales() = emptyList<Locale>()
    override fun containsMultipleAudioTracks() = false
    override fun getSelectedAudioTrack(): Int? = null
    override fun selectDefaultAudioTrack(language: String?) = Unit
    override fun selectAudioTrack(index: Int) = Unit
    override fun containsSubtitleTracks() = false
    override fun getSubtitleTrackLocales() = emptyList<Locale>()
    override fun getSelectedSubtitleTrack(): Int? = null
    override fun selectSubtitleTrack(index: Int) = Unit
    override fun setSubtitlesEnabled(enabled: Boolean) = Unit
    override fun isSubtitlesEnabled() = false
    override fun setSubtitleView(subtitleView: SubtitleView?) = Unit
    override fun stopRetries() = Unit
    /**
     * Always returns 0.
     */
    override fun toggleAspectRatio() = 0
}
