package cz.garrolix.android.screens.channels.adapters

import cz.garrolix.android.entities.playbase.Channel
import cz.garrolix.android.entities.playbase.Program

/**
 * A row of the channel list: the channel with its programme on air.
 */
data class ChannelItem(
    val channel: Channel,
    val program: Program?,
    val timeRange: String?,
    val progress: Int?,
    val isActive: Boolean,
    val isLocked: Boolean
)
