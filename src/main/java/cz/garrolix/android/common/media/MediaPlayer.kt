/*
 * Defines the contract the players behind the app's media controller meet: playback, video
 * surfaces, listeners, and audio and subtitle tracks. It also holds the result and callback types
 * these calls use. play returns a PlayResult, whose Failure carries a PlayResultError such as a
 * refused DRM play. Changes in playback state reach the MediaListener set through
 * setVideoListener, and decoder set-up reaches the DecoderInitializedListener.
 */
package cz.garrolix.android.common.media

import android.content.Context
import android.media.PlaybackParams
import android.view.Surface
import android.view.SurfaceView
import android.widget.TextView
import androidx.media3.ui.SubtitleView
import cz.garrolix.android.mobile.media.player.exo.SurfaceRenderView
import cz.garrolix.android.videoinfo.VideoInfoChangeListener
import java.util.Locale

/**
 * The player API the app drives: the device's own player or a Chromecast.
 */
interface MediaPlayer {
    fun isPlaying(): Boolean
    fun isPaused(): Boolean
    fun getCurrentPositionMs(): Long
    fun getDuration(): Long?

    fun play(url: String, seekToMs: Int?, hasDrm: Boolean, clearAudioTrackSelection: Boolean, playback: Any?): PlayResult
    fun resume()
    /**
     * startPlaying defaults to true, so a caller must pass false to seek without asking for
     * playback.
     */
    fun seek(positionMs: Int, startPlaying: Boolean = true)
    fun pause()
    fun stop()

    fun setPlaybackParams(params: PlaybackParams?)
    fun setSurfaceView(surfaceView: ScalableSurfaceView?)
    fun getSurfaceRenderView(): SurfaceRenderView?
    fun setSurface(surface: Surface?)
    fun setVolume(volume: Float)
    fun setVideoListener(listener: MediaListener?)
    fun setVideoInfoChangeListener(listener: VideoInfoChangeListener, period: Int, textView: TextView)
    fun setDecoderInitializedListener(listener: DecoderInitializedListener)
    fun release()
    fun getBroadcastPositionMs(): Long?
    fun isRemote(): Boolean

    fun getSupportsSeamlessAudioTrackSwitch(): Boolean
    fun getAudioTrackLocales(): List<Locale>
    fun containsMultipleAudioTracks(): Boolean
    fun getSelectedAudioTrack(): Int?
    fun selectDefaultAudioTrack(language: String?)
    fun selectAudioTrack(index: Int)

    fun containsSubtitleTracks(): Boolean
    fun getSubtitleTrackLocales(): List<Locale>
    fun getSelectedSubtitleTrack(): Int?
    fun selectSubtitleTrack(index: Int)
    fun setSubtitlesEnabled(enabled: Boolean)
    fun isSubtitlesEnabled(): Boolean
    fun setSubtitleView(subtitleView: SubtitleView?)

    fun stopRetries()
    fun toggleAspectRatio(): Int
}

interface MediaListener {
    fun onBuffering()
    fun onPrepared()
    fun onPaused()
    fun onCompletion()
    fun onError(error: Throwable)
}

fun interface DecoderInitializedListener {
    fun onDecoderInitialized(decoderName: String)
}

sealed class PlayResult {
    /**
     * value is typed Any?, so a caller has to cast it to whatever the implementation returns.
     */
    class Success(val value: Any?) : PlayResult()
    class Failure(val error: PlayResultError) : PlayResult()
}

enum class PlayResultError { DRM_REGISTRATION_INFO_NOT_AVAILABLE, PLAYER_ERROR }

/**
 * The video surface; it keeps the video's aspect ratio.
 */
class ScalableSurfaceView(context: Context) : SurfaceView(context)
