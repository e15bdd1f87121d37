package cz.garrolix.android.common.media

import javax.inject.Inject

/**
 * A player for DRM streams. This build registers no DRM licence, so streams play as they come and
 * a DRM play is refused.
 */
class DrmPlayerDecorator(private val player: MediaPlayer) : MediaPlayer by player {

    override fun play(url: String, seekToMs: Int?, hasDrm: Boolean, clearAudioTrackSelection: Boolean, playback: Any?): PlayResult =
        if (hasDrm) PlayResult.Failure(PlayResultError.DRM_REGISTRATION_INFO_NOT_AVAILABLE)
        else player.play(url, seekToMs, false, clearAudioTrackSelection, playback)

    class Factory @Inject constructor() {
        fun create(player: MediaPlayer) = DrmPlayerDecorator(player)
    }
}
