/*
 * Builds form-encoded POST bodies for a profile that list channels by remote id, comma-joined in
 * list order.
 */
package cz.garrolix.androidapi.util

import cz.garrolix.android.common.util.lowerCaseUsingDefaultLocale
import cz.garrolix.android.entities.playbase.Channel
import okhttp3.FormBody
import okhttp3.RequestBody

/**
 * Form bodies of set-channel-sort: the channels' remote ids in their new order.
 */
object PostBodyHelper {
    /**
     * type is the channel type's toString in lower case. An empty list sends an empty channels
     * value.
     */
    fun buildChannelSortPostBody(channels: List<Channel>, channelType: Channel.ChannelType, profileId: Long): RequestBody =
        FormBody.Builder()
            .add("profileId", profileId.toString())
            .add("type", channelType.toString().lowerCaseUsingDefaultLocale())
            .add("channels", channels.joinToString(",") { it.remoteId })
            .build()

    /**
     * Same shape as the sort body, but under the favorites key and with no type.
     */
    fun buildProfileChannelPickerPostBody(channels: List<Channel>, profileId: Long): RequestBody =
        FormBody.Builder()
            .add("profileId", profileId.toString())
            .add("favorites", channels.joinToString(",") { it.remoteId })
            .build()
}
