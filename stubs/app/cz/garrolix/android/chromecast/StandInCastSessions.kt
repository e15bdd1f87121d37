// Stand-in (stubs/): the Chromecast device. Google Cast's CastContext needs Google Play services,
// which this build's host lacks, so no device is found on its own: a session starts when start()
// is given a receiver's media client (StandInRemoteMediaClient) and ends on end().
package cz.garrolix.android.chromecast

import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaError
import com.google.android.gms.cast.MediaLoadOptions
import com.google.android.gms.cast.MediaSeekOptions
import com.google.android.gms.cast.MediaStatus
import com.google.android.gms.cast.framework.CastState
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import com.google.android.gms.cast.internal.zzas
import com.google.android.gms.common.api.PendingResult
import com.google.android.gms.common.api.PendingResults
import com.google.android.gms.common.api.Status
import org.json.JSONObject

class StandInCastSessions : CastSessions {
    private var listener: CastSessions.Listener? = null
    private var running = false

    /** Connected while a session runs; otherwise no device was found. */
    override val castState get() = if (running) CastState.CONNECTED else CastState.NO_DEVICES_AVAILABLE

    override fun setListener(listener: CastSessions.Listener) {
        this.listener = listener
    }

    fun start(client: RemoteMediaClient) {
        running = true
        listener?.onSessionStarted(client)
    }

    fun end() {
        running = false
        listener?.onSessionEnded()
    }
}

/**
 * The receiver's media channel: it keeps the media it is told to load, plays, pauses and seeks
 * it, and tells the callbacks of each change. (zzas is Cast's own media channel, left unused.)
 */
class StandInRemoteMediaClient : RemoteMediaClient(zzas(null)) {
    // RemoteMediaClient's constructor reads the status and registers its queue's callback before
    // these are set (still null): no media then, and that callback is left out.
    private val loads: MutableList<MediaInfo>? = mutableListOf()
    private val registered: MutableList<RemoteMediaClient.Callback>? = mutableListOf()
    val loaded: List<MediaInfo> get() = loads.orEmpty()
    val callbacks: List<RemoteMediaClient.Callback> get() = registered.orEmpty()
    private var state = MediaStatus.PLAYER_STATE_IDLE
    private var idleReason = MediaStatus.IDLE_REASON_NONE
    private var positionMs = 0L

    override fun load(mediaInfo: MediaInfo, options: MediaLoadOptions): PendingResult<MediaChannelResult> {
        loads?.add(mediaInfo)
        positionMs = options.playPosition
        return setState(MediaStatus.PLAYER_STATE_PLAYING)
    }

    override fun play() = setState(MediaStatus.PLAYER_STATE_PLAYING)

    override fun pause() = setState(MediaStatus.PLAYER_STATE_PAUSED)

    override fun seek(options: MediaSeekOptions): PendingResult<MediaChannelResult> {
        positionMs = options.position
        return done()
    }

    /**
     * The media played to its end.
     */
    fun finish() {
        idleReason = MediaStatus.IDLE_REASON_FINISHED
        setState(MediaStatus.PLAYER_STATE_IDLE)
    }

    override fun getMediaInfo(): MediaInfo? = loads?.lastOrNull()

    override fun getMediaStatus(): MediaStatus? = mediaInfo?.let {
        MediaStatus.Builder().setMediaInfo(it).setPlayerState(state).setIdleReason(idleReason).setStreamPosition(positionMs).build()
    }

    override fun getApproximateStreamPosition() = positionMs

    override fun registerCallback(callback: RemoteMediaClient.Callback) {
        registered?.add(callback)
    }

    override fun unregisterCallback(callback: RemoteMediaClient.Callback) {
        registered?.remove(callback)
    }

    private fun setState(newState: Int): PendingResult<MediaChannelResult> {
        state = newState
        callbacks.toList().forEach { it.onStatusUpdated() }
        return done()
    }

    private fun done(): PendingResult<MediaChannelResult> = PendingResults.immediatePendingResult(object : MediaChannelResult {
        override fun getStatus() = Status.RESULT_SUCCESS
        override fun getCustomData(): JSONObject? = null
        override fun getMediaError(): MediaError? = null
    })
}
