package cz.garrolix.android

import com.google.android.gms.cast.framework.media.RemoteMediaClient
import cz.garrolix.android.chromecast.CastSessions
import cz.garrolix.android.chromecast.player.ChromecastPlayer
import cz.garrolix.android.common.media.MediaPlayer
import cz.garrolix.android.common.media.controller.MediaController
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Follows the cast session: while one runs the Chromecast plays the current playback, and when it
 * ends the player from before takes the playback back.
 */
@Singleton
class ChromecastHandler @Inject constructor(
    castSessions: CastSessions,
    val chromecastPlayer: ChromecastPlayer,
    private val mediaController: MediaController
) : CastSessions.Listener {
    private var localPlayer: MediaPlayer? = null

    init {
        castSessions.setListener(this)
    }

    fun isCasting() = mediaController.player === chromecastPlayer

    override fun onSessionStarted(client: RemoteMediaClient) {
        chromecastPlayer.setRemoteMediaClient(client)
        if (!isCasting()) {
            localPlayer = mediaController.player
            mediaController.setPlayer(chromecastPlayer)
        }
    }

    override fun onSessionEnded() {
        if (isCasting()) mediaController.setPlayer(localPlayer)
        localPlayer = null
        chromecastPlayer.clear()
    }
}
