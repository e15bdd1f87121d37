package cz.garrolix.android

import com.google.android.gms.cast.framework.media.RemoteMediaClient
import cz.garrolix.android.chromecast.CastSessions
import cz.garrolix.android.chromecast.player.ChromecastPlayer
import cz.garrolix.android.common.media.controller.MediaController
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Follows the cast session: while one runs the Chromecast plays the current playback, and when it
 * ends the device's own player (the controller's main player) takes the playback back.
 */
@Singleton
class ChromecastHandler @Inject constructor(
    private val castSessions: CastSessions,
    val chromecastPlayer: ChromecastPlayer,
    private val mediaController: MediaController
) : CastSessions.Listener {
    private var connectedCallback: ((isActive: Boolean) -> Unit)? = null
    private var sessionEndingCallback: (() -> Unit)? = null
    private var disconnectedCallback: (() -> Unit)? = null

    /** The sessions and their cast state: Google Cast's where Play services run, else the stand-in's. */
    val castContext: CastSessions?
        get() = castSessions

    fun setChromecastConnectedCallback(callback: (isActive: Boolean) -> Unit) {
        connectedCallback = callback
    }

    fun setChromecastSessionEndingCallback(callback: () -> Unit) {
        sessionEndingCallback = callback
    }

    fun setChromecastDisconnectedCallback(callback: () -> Unit) {
        disconnectedCallback = callback
    }

    /** Listens to the cast sessions, once. */
    fun init() {
        if (!listening) castSessions.setListener(this)
        listening = true
    }

    /** A new screen learns of a session that was already running. */
    fun onChromecastResumed() {
        if (isCasting()) connectedCallback?.invoke(true)
    }

    /** The cast playback cannot go on: the device's own player takes it back. */
    fun onChromecastTerminated() {
        if (isCasting()) mediaController.changeToMainPlayer()
    }

    private var listening = false

    init {
        init()
    }

    fun isCasting() = mediaController.player === chromecastPlayer

    override fun onSessionStarted(client: RemoteMediaClient) {
        chromecastPlayer.setRemoteMediaClient(client)
        if (!isCasting()) mediaController.setPlayer(chromecastPlayer)
        connectedCallback?.invoke(true)
    }

    override fun onSessionEnded() {
        sessionEndingCallback?.invoke()
        if (isCasting()) mediaController.changeToMainPlayer()
        chromecastPlayer.clear()
        disconnectedCallback?.invoke()
    }
}
