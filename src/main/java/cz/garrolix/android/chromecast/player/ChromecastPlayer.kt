/*
 * Plays media on a Cast receiver through a RemoteMediaClient, in place of a local decoder, behind
 * the app's MediaPlayer interface. play builds a MediaInfo from the URL and the Playback model:
 * stream type, content type, metadata and a custom-data JSON with license URL, type code and ids.
 * If that item is already loaded it is resumed; otherwise it is loaded, with a seek once the load
 * result arrives. The class registers itself as the client's callback, and onStatusUpdated turns
 * player-state changes into MediaListener events by comparing each state with the one before it.
 * setRemoteMediaClient must supply a client before any command takes effect, and clear detaches it
 * and resets per-session state.
 */
package cz.garrolix.android.chromecast.player

import android.media.PlaybackParams
import android.net.Uri
import android.view.Surface
import android.widget.TextView

import androidx.media3.ui.SubtitleView

import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaLoadOptions
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.MediaSeekOptions
import com.google.android.gms.cast.MediaStatus
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import com.google.android.gms.common.images.WebImage

import cz.garrolix.android.common.media.DecoderInitializedListener
import cz.garrolix.android.common.media.MediaListener
import cz.garrolix.android.common.media.MediaPlayer
import cz.garrolix.android.common.media.PlayResult
import cz.garrolix.android.common.media.PlayResultError
import cz.garrolix.android.common.media.ScalableSurfaceView
import cz.garrolix.android.common.media.model.BroadcastPlayback
import cz.garrolix.android.common.media.model.LivePlayback
import cz.garrolix.android.common.media.model.Playback
import cz.garrolix.android.common.media.model.PvrPlayback
import cz.garrolix.android.common.media.model.TsPlayback
import cz.garrolix.android.common.media.model.VodPlayback
import cz.garrolix.android.drm.ChromecastLicenseUrlBuilder
import cz.garrolix.android.entities.playable.LivePlayable
import cz.garrolix.android.entities.playable.PvrPlayable
import cz.garrolix.android.entities.playable.TsPlayable
import cz.garrolix.android.entities.playable.VodPlayable
import cz.garrolix.android.entities.playable.VodTrailerPlayable
import cz.garrolix.android.mobile.media.player.exo.SurfaceRenderView
import cz.garrolix.android.videoinfo.VideoInfoChangeListener

import java.util.Locale

import javax.inject.Inject
import javax.inject.Singleton

import org.json.JSONException
import org.json.JSONObject

import timber.log.Timber

/**
 * Singleton scope means one shared instance, so the loaded MediaInfo, listener and client persist
 * across callers until clear resets them.
 */
@Singleton
class ChromecastPlayer @Inject constructor(
    private val drmUrlBuilder: ChromecastLicenseUrlBuilder
) : RemoteMediaClient.Callback(), MediaPlayer {

    /**
     * Target of every command; while null, commands do nothing and queries return defaults.
     */
    private var _remoteMediaClient: RemoteMediaClient? = null
    /**
     * Last state seen by onStatusUpdated, kept because pause and completion are only reported on a
     * transition out of PLAYING. It starts as UNKNOWN, so the first update can never fire those
     * two events.
     */
    private var previousPlayerState = MediaStatus.PLAYER_STATE_UNKNOWN

    /**
     * MediaInfo of the last load issued, which play compares against to choose between resuming
     * and reloading. It is set only by loadToCast, and only when a client is present.
     */
    private var mediaInfo: MediaInfo? = null
    private var playback: Playback? = null

    private var broadcastPositionMs: Long? = null
    private var hasDrm: Boolean = false
    private var selectedAudioTrack: Int? = null
    private var selectedSubtitleTrack: Int? = null
    private var supportsSeamlessAudioTrackSwitch: Boolean = false
    private var surfaceRenderView: SurfaceRenderView? = null
    private var videoListener: MediaListener? = null

    /**
     * Unregistering from the old client before switching keeps status updates from a previous
     * session out of onStatusUpdated. Passing null just detaches.
     */
    fun setRemoteMediaClient(remoteMediaClient: RemoteMediaClient?) {
        _remoteMediaClient?.unregisterCallback(this)
        _remoteMediaClient = remoteMediaClient
        _remoteMediaClient?.registerCallback(this)
    }

    val remoteMediaClient: RemoteMediaClient?
        get() = _remoteMediaClient

    /**
     * With no client this reports not playing.
     */
    override fun isPlaying(): Boolean {
        return _remoteMediaClient?.let {
            _remoteMediaClient?.isPlaying == true
        } ?: false
    }

    /**
     * With no client this reports paused, so a detached player reads as paused and not playing.
     */
    override fun isPaused(): Boolean {
        return _remoteMediaClient?.let {
            _remoteMediaClient?.isPaused == true
        } ?: true
    }

    /**
     * The client's approximate position, or 0 when no client is set.
     */
    override fun getCurrentPositionMs(): Long {
        return _remoteMediaClient?.approximateStreamPosition ?: 0L
    }

    override fun getDuration(): Long? {
        return _remoteMediaClient?.streamDuration
    }

    /**
     * playback is cast with as?, so a non-Playback value or null becomes null. The stream type,
     * metadata and ids are then built from that null.
     */
    override fun play(url: String, seekToMs: Int?, hasDrm: Boolean, clearAudioTrackSelection: Boolean, playback: Any?): PlayResult {
        val mediaPlayback = playback as? Playback
        this.playback = mediaPlayback
        this.hasDrm = hasDrm
        Timber.d("#ChromecastPlayer:play: uri = [$url], hasDrm = [$hasDrm], seekToMs = [$seekToMs], clearAudioTrackSelection = [$clearAudioTrackSelection], mediaPlayback = [$mediaPlayback]")
        var licenseUrl: String? = null
        // playback and hasDrm are stored before this check, so a DRM failure still leaves them
        // set. A null license URL returns the failure before anything is sent to the receiver.
        if (hasDrm) {
            licenseUrl = getLicenseUrl(url)
            if (licenseUrl == null) {
                return PlayResult.Failure(PlayResultError.DRM_REGISTRATION_INFO_NOT_AVAILABLE)
            }
        }
        val castMediaInfo = getMediaInfo(url, getStreamType(mediaPlayback), getMediaMetadata(mediaPlayback), createCustomDataJsonObject(mediaPlayback, licenseUrl), getContentType(url))
        // The resume path needs an equal MediaInfo and a client that has a session or is null,
        // because hasMediaSession() != false is true for null. For example, calling play twice
        // with the same URL and playback resumes instead of reloading, and seekToMs is ignored on
        // that path.
        if (compareMediaInfo(mediaInfo, castMediaInfo) && _remoteMediaClient?.hasMediaSession() != false) {
            _remoteMediaClient?.play()
        } else {
            // Default load options; the start position is applied by a separate seek after
            // loading, not here.
            val mediaLoadOptions = MediaLoadOptions.Builder().build()
            loadToCast(castMediaInfo, mediaLoadOptions, seekToMs)
        }
        // Success is returned on every path past the DRM check, including when no client is set.
        return PlayResult.Success(null)
    }

    override fun resume() {
        Timber.d("#ChromecastPlayer:resume")
        // Only a paused item is resumed, so calling this while buffering or idle has no effect.
        if (_remoteMediaClient?.isPaused == true) {
            _remoteMediaClient?.play()
        }
    }

    override fun seek(positionMs: Int, startPlaying: Boolean) {
        // Without a client the seek is dropped.
        val client = _remoteMediaClient ?: return
        Timber.d("#ChromecastPlayer:seek: $positionMs ms")
        val mediaSeekOptions = MediaSeekOptions.Builder().setPosition(positionMs.toLong()).build()
        val result = client.seek(mediaSeekOptions)
        if (startPlaying) {
            // play is sent when the seek result arrives, whatever that result's status.
            result.setResultCallback { client.play() }
        }
    }

    override fun pause() {
        Timber.d("#ChromecastPlayer:pause")
        if (_remoteMediaClient?.isPlaying == true) {
            _remoteMediaClient?.pause()
        }
    }

    override fun stop() {
        Timber.d("#ChromecastPlayer:stop")
        // Only pauses, so the session and the loaded MediaInfo stay. A later play with the same
        // item resumes it rather than reloading.
        _remoteMediaClient?.pause()
    }

    /**
     * Each check runs on its own for every status update. onPrepared fires on every PLAYING
     * update, not just the first. PLAYING followed by PAUSED fires onPaused, but BUFFERING
     * followed by PAUSED does not.
     */
    override fun onStatusUpdated() {
        _remoteMediaClient?.let {
            val playerState = it.playerState
            Timber.d("#ChromecastPlayer:onStatusUpdated:$playerState $previousPlayerState")
            if (playerState == MediaStatus.PLAYER_STATE_BUFFERING) {
                Timber.d("#ChromecastPlayer:onBuffering")
                videoListener?.onBuffering()
            }
            if (playerState == MediaStatus.PLAYER_STATE_PLAYING) {
                Timber.d("#ChromecastPlayer:onPrepared")
                videoListener?.onPrepared()
            }
            if (playerState == MediaStatus.PLAYER_STATE_PAUSED && previousPlayerState == MediaStatus.PLAYER_STATE_PLAYING) {
                Timber.d("#ChromecastPlayer:onPaused")
                videoListener?.onPaused()
            }
            val status = it.mediaStatus
            // Completion needs IDLE with reason FINISHED directly after PLAYING. If a BUFFERING
            // update comes in between, onCompletion is not called.
            if (status?.idleReason == MediaStatus.IDLE_REASON_FINISHED &&
                playerState == MediaStatus.PLAYER_STATE_IDLE &&
                previousPlayerState == MediaStatus.PLAYER_STATE_PLAYING) {
                Timber.d("#ChromecastPlayer:onCompletionListener")
                videoListener?.onCompletion()
            }
            previousPlayerState = playerState
        }
    }

    /**
     * True only when both infos are non-null and equal. The first play after construction or clear
     * has a null old info, so it always loads.
     */
    private fun compareMediaInfo(oldMediaInfo: MediaInfo?, newMediaInfo: MediaInfo?): Boolean {
        Timber.d("#ChromecastPlayer:compareMediaInfo: oldMediaInfo = [$oldMediaInfo], newMediaInfo = [$newMediaInfo]")
        return oldMediaInfo?.let {oldInfo ->
            newMediaInfo?.let {newInfo ->
                oldInfo == newInfo
            }
        } ?: false
    }

    /**
     * Only LivePlayback counts as live. Every other playback, and null, is sent as buffered.
     */
    private fun getStreamType(mediaPlayback: Playback?): Int {
        Timber.d("#ChromecastPlayer:getStreamType: mediaPlayback = [$mediaPlayback]")
        if (mediaPlayback is LivePlayback) {
            Timber.d("#ChromecastPlayer:Stream_Type_Live")
            return MediaInfo.STREAM_TYPE_LIVE
        }
        Timber.d("#ChromecastPlayer:Stream_Type_Buffered")
        return MediaInfo.STREAM_TYPE_BUFFERED
    }

    /**
     * The media type is always MOVIE, and the title falls back to an empty string. A subtitle is
     * added only for a BroadcastPlayback with a program, and the poster is added as an image only
     * when non-null.
     */
    private fun getMediaMetadata(mediaPlayback: Playback?): MediaMetadata {
        Timber.d("#ChromecastPlayer:getMediaMetadata:mediaPlayback: [$mediaPlayback]")
        val mediaMetadata = MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE)
        val broadcastPlayback = mediaPlayback as? BroadcastPlayback
        mediaMetadata.putString(MediaMetadata.KEY_TITLE, mediaPlayback?.playable?.title ?: "")
        broadcastPlayback?.let {
            val program = it.playable?.program
            program?.let {
                mediaMetadata.putString(MediaMetadata.KEY_SUBTITLE, program.title ?: "")
            }
        }
        val imageUrl = mediaPlayback?.playable?.poster
        imageUrl?.let {
            mediaMetadata.addImage(WebImage(Uri.parse(imageUrl)))
        }
        return mediaMetadata
    }

    private fun getMediaInfo(chromecastUrl: String?, streamType: Int, mediaMetadata: MediaMetadata, customDataJsonObject: JSONObject?, contentType: String): MediaInfo {
        Timber.d("#ChromecastPlayer.getMediaInfo: chromecastUrl = [$chromecastUrl], streamType = [$streamType], mediaMetadata = [$mediaMetadata], jsonObject = [$customDataJsonObject], contentType = [$contentType]")
        // The URL is asserted non-null. play always passes its non-null url here.
        return MediaInfo.Builder(chromecastUrl!!)
            .setStreamType(streamType)
            .setContentType(contentType)
            .setMetadata(mediaMetadata)
            .setCustomData(customDataJsonObject)
            .build()
    }

    private fun loadToCast(mediaInfo: MediaInfo?, mediaLoadOptions: MediaLoadOptions?, seekTo: Int?) {
        Timber.d("#ChromecastPlayer.loadToCast: mediaInfo = [$mediaInfo], mediaLoadOptions = [$mediaLoadOptions], seekTo = [$seekTo]")
        // Without a client nothing is loaded and mediaInfo keeps its old value.
        _remoteMediaClient?.let { client ->
            val pendingResult = client.load(mediaInfo!!, mediaLoadOptions!!)
            Timber.d("#ChromecastPlayer:PendingResult $pendingResult")
            // The seek waits for the load result because seeking before the item is loaded would
            // target the previous item.
            pendingResult.setResultCallback { Timber.d("#ChromecastPlayer:PendingResult $it")
                seekTo?.let {
                    seek(it)
                }
            }
            // The info is recorded when the load is issued, not when it completes.
            this.mediaInfo = mediaInfo
        }
    }

    /**
     * A null result makes play fail with DRM_REGISTRATION_INFO_NOT_AVAILABLE.
     */
    private fun getLicenseUrl(chromecastUrl: String?): String? {
        return drmUrlBuilder.createLicenseUrl(chromecastUrl)
    }

    /**
     * The id comes from the playable's type: channel id for LivePlayable, program eventId for
     * TsPlayable and PvrPlayable, and vodEntry id for VodPlayable. Any other type or a missing
     * field gives null.
     */
    private fun getMediaId(mediaPlayback: Playback?): String? {
        var mediaId: String? = null
        mediaPlayback?.playable?.let {
            when (it) {
                is LivePlayable -> mediaId = it.channel?.id
                is TsPlayable -> mediaId = it.program?.eventId
                is PvrPlayable -> mediaId = it.program?.eventId
                is VodPlayable -> mediaId = it.vodEntry.id.toString()
            }
        }
        return mediaId
    }

    /**
     * This code goes into the receiver's "type" field: Live 0, Ts 1, Pvr 2, Vod 3, and -1 for
     * anything else, including null. The checks run in order, so a playback matching two types
     * gets the first code.
     */
    private fun getStreamId(mediaPlayback: Playback?): Int {
        return if (mediaPlayback is LivePlayback) {
            0
        } else if (mediaPlayback is TsPlayback) {
            1
        } else if (mediaPlayback is PvrPlayback) {
            2
        } else if (mediaPlayback is VodPlayback) {
            3
        } else {
            -1
        }
    }

    private fun getContentType(streamUrl: String?): String {
        // The URL's "m3u8", ".mpd" or ".mp4" substring decides (HLS, DASH, MP4). Any other URL,
        // such as a radio stream, is labeled audio/mp3, and a null URL throws.
        return when {
            // The first match wins. For example, ".../a.mp4/index.m3u8" is labeled HLS because
            // "m3u8" is checked first.
            streamUrl!!.contains("m3u8") -> "application/x-mpegURL"
            streamUrl.contains(".mpd") -> "application/dash+xml"
            streamUrl.contains(".mp4") -> "video/mp4"
            else -> "audio/mp3"
        }
    }

    private fun createCustomDataJsonObject(mediaPlayback: Playback?, licenseUrl: String?): JSONObject? {
        Timber.d("#ChromecastPlayer:licenseUrl: $licenseUrl")
        val jsonObj = JSONObject()
        try {
            // JSONObject.put with a null value removes the key, so without DRM the object has no
            // "licenseUrl". The same happens to "id" when getMediaId returns null.
            jsonObj.put("licenseUrl", licenseUrl)
            jsonObj.put("type", getStreamId(mediaPlayback))
            jsonObj.put("id", getMediaId(mediaPlayback))
            val vodPlayback = mediaPlayback as? VodPlayback
            // Only VOD playback adds vodId, a series flag that is always false, and whether the
            // playable is a trailer.
            vodPlayback?.let { playback ->
                jsonObj.put("vodId", playback.playable?.vodEvent?.id)
                jsonObj.put("series", false)
                jsonObj.put("trailer", playback.playable is VodTrailerPlayable)
            }
        } catch (e: JSONException) {
            Timber.e(e, "#ChromecastPlayer:JSON exception")
        }
        return jsonObj
    }

    /**
     * Detaching the client first means no status update can reach a half-reset state. Clearing
     * mediaInfo makes the next play load again instead of resuming.
     */
    fun clear() {
        setRemoteMediaClient(null)
        previousPlayerState = MediaStatus.PLAYER_STATE_UNKNOWN
        mediaInfo = null
        playback = null
        hasDrm = false
        videoListener = null
    }

    override fun setPlaybackParams(params: PlaybackParams?) {
        // not supported
    }

    override fun setSurfaceView(surfaceView: ScalableSurfaceView?) {
        // not supported
    }

    override fun getSurfaceRenderView(): SurfaceRenderView? {
        return surfaceRenderView
    }

    override fun setSurface(surface: Surface?) {
        // not supported
    }

    override fun setVolume(volume: Float) {
        // not supported
    }

    /**
     * This listener receives the events produced by onStatusUpdated; null silences them.
     */
    override fun setVideoListener(videoListener: MediaListener?) {
        this.videoListener = videoListener
    }

    override fun setVideoInfoChangeListener(videoInfoChangeListener: VideoInfoChangeListener, bitrateUpdateIntervalMs: Int, debugTextView: TextView) {
        // not supported
    }

    override fun setDecoderInitializedListener(decoderInitializedListener: DecoderInitializedListener) {
        // not supported
    }

    override fun release() {
        // not supported
    }

    override fun getBroadcastPositionMs(): Long? {
        // not supported
        return broadcastPositionMs
    }

    override fun isRemote(): Boolean {
        // when mediaPlayer is ChromecastPlayer, then it's remote
        return true
    }

    override fun getSupportsSeamlessAudioTrackSwitch(): Boolean {
        // not supported
        return supportsSeamlessAudioTrackSwitch
    }

    /**
     * The track queries return empty lists or false, telling callers there is nothing to choose,
     * and the select methods ignore their arguments.
     */
    override fun getAudioTrackLocales(): List<Locale> {
        // not supported
        return emptyList()
    }

    override fun containsMultipleAudioTracks(): Boolean {
        // not supported
        return false
    }

    override fun getSelectedAudioTrack(): Int? {
        // not supported
        return selectedAudioTrack
    }

    override fun selectDefaultAudioTrack(defaultLanguage: String?) {
        // not supported
    }

    override fun selectAudioTrack(index: Int) {
        // not supported
    }

    override fun containsSubtitleTracks(): Boolean {
        // not supported
        return false
    }

    override fun getSubtitleTrackLocales(): List<Locale> {
        // not supported
        return emptyList()
    }

    override fun getSelectedSubtitleTrack(): Int? {
        // not supported
        return selectedSubtitleTrack
    }

    override fun selectSubtitleTrack(index: Int) {
        // not supported
    }

    override fun setSubtitlesEnabled(isEnabled: Boolean) {
        // not supported
    }

    override fun isSubtitlesEnabled(): Boolean {
        // not supported
        return false
    }

    override fun setSubtitleView(subtitleView: SubtitleView?) {
        // not supported
    }

    override fun stopRetries() {
        // not supported
    }

    /**
     * Always 0, since there is no local surface to rescale.
     */
    override fun toggleAspectRatio(): Int {
        // not supported
        return 0
    }

}
