package cz.garrolix.android.screens.channels

import cz.garrolix.android.entities.playbase.Channel
import cz.garrolix.android.screens.channels.adapters.ChannelItem

/**
 * Rows of the channel list with the programme on air now; a PIN channel counts as locked until
 * the PIN is entered.
 */
internal fun processChannelsDataItems(data: List<Channel>, viewModel: ChannelsViewModel, activeChannelId: String?): List<ChannelItem> {
    val now = viewModel.timeInfo.now
    return data.map { channel ->
        val program = viewModel.playableLiveDataProvider.getCurrentLiveProgram(channel, now)
        ChannelItem(
            channel = channel,
            program = program,
            timeRange = viewModel.getTimeRange(program),
            progress = viewModel.getChannelProgress(program),
            isActive = channel.id == activeChannelId,
            isLocked = channel.locked == Channel.Locked.PIN && !viewModel.pinInfo.isPinUnlocked
        )
    }
}
