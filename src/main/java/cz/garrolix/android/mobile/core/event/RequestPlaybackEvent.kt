package cz.garrolix.android.mobile.core.event

import cz.garrolix.android.entities.context.PlayContext
import cz.garrolix.android.entities.playable.Playable
import cz.garrolix.android.utils.collector.PlayCollectorData

/**
 * Asks the player to play; isLicensePlay when the play follows a purchase, forceFullscreen when
 * the video opens in fullscreen.
 */
data class RequestPlaybackEvent(
    val playable: Playable,
    val playContext: PlayContext,
    val collectorData: PlayCollectorData,
    val isLicensePlay: Boolean = false,
    val forceFullscreen: Boolean = false
)
