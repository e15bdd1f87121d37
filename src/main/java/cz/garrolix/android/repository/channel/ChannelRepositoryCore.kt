/*
 * Declares the channel-repository contract: the channel list read as an Rx Single or by a
 * suspending call, sort and favourite-pick writes as Completables, and cache clearing.
 */
package cz.garrolix.android.repository.channel

import cz.garrolix.android.entities.playbase.Channel
import cz.garrolix.android.repository.base.Repository
import io.reactivex.Completable
import io.reactivex.Single

interface ChannelRepositoryCore : Repository {

    fun getChannels(): Single<List<Channel>>

    suspend fun getChannelsSuspend(useCache: Boolean = true): List<Channel>

    fun sendChannelSort(channels: List<Channel>, channelType: Channel.ChannelType, profileId: Long? = null): Completable

    fun pickFavoriteChannels(channels: List<Channel>, profileId: Long): Completable

    override fun clearCache()

}
