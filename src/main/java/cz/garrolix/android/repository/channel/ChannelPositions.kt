package cz.garrolix.android.repository.channel

import cz.garrolix.android.entities.playbase.Channel
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Index of each channel id in the playlist, kept until the playlist changes.
 */
@Singleton
class ChannelPositions @Inject constructor() {
    @Volatile
    private var positions: Map<String, Int>? = null

    fun positionOf(channels: List<Channel>, id: String): Int? =
        (positions ?: channels.withIndex().associate { it.value.id to it.index }.also { positions = it })[id]

    fun invalidate() {
        positions = null
    }
}
