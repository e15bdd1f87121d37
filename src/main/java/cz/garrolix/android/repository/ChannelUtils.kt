/*
 * Keeps only the channels of type TV, in their given order.
 */
package cz.garrolix.android.repository

import cz.garrolix.android.entities.playbase.Channel

fun getTvChannels(channels: List<Channel>): List<Channel> = channels.filter { it.type == Channel.ChannelType.TV }
