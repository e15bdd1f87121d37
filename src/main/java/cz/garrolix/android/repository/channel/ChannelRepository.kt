package cz.garrolix.android.repository.channel

import cz.garrolix.android.entities.playbase.Channel
import cz.garrolix.android.repository.profile.ProfileInfo
import cz.garrolix.androidapi.Api
import io.reactivex.Single
import javax.inject.Inject
import org.joda.time.Duration

/**
 * How long a playlist stays cached.
 */
val TTL_PLAYLIST: Duration = Duration.standardMinutes(30)

/**
 * The phone's playlist with the Chromecast variant of each channel by id.
 */
data class DevicePlaylistData(val channels: List<Channel>, val chromecastChannels: Map<String, Channel>)

fun combinePlaylists(mobile: List<Channel>, chromecast: List<Channel>) =
    DevicePlaylistData(mobile, chromecast.associateBy { it.id })

/**
 * The channels the app shows: TV and radio lists and single channels, over IpChannelRepository.
 */
class ChannelRepository @Inject constructor(
    private val ipChannelRepository: IpChannelRepository,
    private val channelPositions: ChannelPositions,
    private val profileInfo: ProfileInfo,
    private val api: Api
) : ChannelRepositoryCore by ipChannelRepository {

    fun getTvChannels(): Single<List<Channel>> = getChannels().map { it.filter { channel -> channel.type == Channel.ChannelType.TV } }

    fun getRadioChannels(): Single<List<Channel>> = getChannels().map { it.filter { channel -> channel.type == Channel.ChannelType.RADIO } }

    fun getChannelById(id: String): Single<Channel> = getChannels().map { channels ->
        channelPositions.positionOf(channels, id)?.let { channels[it] } ?: throw NoSuchElementException("No channel $id")
    }
}
