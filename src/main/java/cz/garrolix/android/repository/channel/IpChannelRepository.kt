/*
 * Loads the channel playlist from Api, using either the phone or the Chromecast capabilities, and
 * drops disallowed channels unless preferences say to show them. Results are cached through
 * BaseRepository with a separate key for each device kind. getChannels and getChannelsSuspend both
 * read the phone playlist and then cut it to channelLimit. getPlaylists zips the two device
 * playlists into combinePlaylists. Sort and favourite writes clear the playlist cache and channel
 * positions before their request is built.
 */
package cz.garrolix.android.repository.channel

import cz.garrolix.android.entities.extensions.isAllowed
import cz.garrolix.android.entities.playbase.Channel
import cz.garrolix.android.repository.base.BaseRepository
import cz.garrolix.android.repository.preferences.Preferences
import cz.garrolix.android.repository.profile.ProfileInfo
import cz.garrolix.androidapi.Api
import cz.garrolix.androidapi.model.Capabilities
import dagger.Reusable
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.functions.BiFunction
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.rx2.await
import kotlinx.coroutines.withContext
import org.joda.time.Duration
import javax.inject.Inject
import javax.inject.Named

@Reusable
class IpChannelRepository @Inject constructor(
        private val baseRepository: BaseRepository,
        private val api: Api,
        private val channelPositions: ChannelPositions,
        @Named("streamQuality") private val streamQuality: Int,
        @Named("mainDeviceCapabilities") private val mainDeviceCapabilities: javax.inject.Provider<Capabilities>,
        @Named("chromecastCapabilities") private val chromecastCapabilities: javax.inject.Provider<Capabilities>,
        @Named("channelLimit") private val channelLimit: Int,
        private val profileInfo: ProfileInfo,
        private val preferences: Preferences
) : ChannelRepositoryCore {

    /**
     * A negative channelLimit means no limit. For example, a limit of 5 keeps the first 5 of 8
     * channels, and a limit of 0 returns an empty list.
     */
    private fun limit(channels: List<Channel>): List<Channel> {
        return when {
            channelLimit >= 0 -> channels.take(channelLimit)
            else -> channels
        }
    }

    private fun getPlaylist(isChromecast: Boolean = false, useCache: Boolean = true): Single<List<Channel>> {
        val capabilities =
                if (isChromecast) chromecastCapabilities
                else mainDeviceCapabilities

        val apiCall = api.getPlaylist(
                streamQuality = streamQuality,
                streamFormat = "m3u8",
                radioStreamFormat = "m3u8",
                logoSize = 256,
                whiteLogo = true,
                capabilities = capabilities.get().capabilities,
                channelType = null,
                drmType = "widevine",
                isChromecast = isChromecast,
                enableSubtitles = true
        ).map {
            // The filter sits inside the call that gets cached, so a cached list reflects
            // showUnavailableChannels as it was when that list was fetched.
            it.channels.filter { channel -> preferences.showUnavailableChannels || channel.isAllowed() }
        }

        return when {
            // The key includes isChromecast, so the two playlists cache separately. The debug TTL
            // in seconds overrides TTL_PLAYLIST when it is set.
            useCache -> baseRepository.cachedSingle(
                    key = "playlist|chromecast:" + isChromecast,
                    originalObservable = apiCall,
                    expiresIn = preferences.debugPlaylistCacheTtlSeconds?.toLong()?.let(Duration::standardSeconds) ?: TTL_PLAYLIST
            )
            else -> baseRepository.uncachedSingle(apiCall)
        }
    }

    private suspend fun getPlaylistSuspend(isChromecast: Boolean = false, useCache: Boolean = true): List<Channel> {
        val playlist = getPlaylist(isChromecast, useCache)
        // getPlaylist only builds the Single, and the await runs on the IO dispatcher.
        return withContext(Dispatchers.IO){
            playlist.await()
        }
    }

    fun getPlaylists(): Single<DevicePlaylistData> {
        val mobilePlaylist = getPlaylist()
        val chromecastPlaylist = getPlaylist(isChromecast = true)
        // Both playlists are requested, and the zipped Single fails if either one fails.
        return Single.zip(
                mobilePlaylist, chromecastPlaylist,
                BiFunction<List<Channel>, List<Channel>, DevicePlaylistData> { mobile, chromecast ->
                    combinePlaylists(mobile, chromecast)
                }
        )
    }

    override fun getChannels(): Single<List<Channel>> {
        return getPlaylist().map(::limit)
    }

    override suspend fun getChannelsSuspend(useCache: Boolean): List<Channel> {
        return getPlaylistSuspend(
                isChromecast = false,
                useCache = useCache
        ).let(::limit)
    }

    override fun sendChannelSort(channels: List<Channel>, channelType: Channel.ChannelType, profileId: Long?): Completable {
        // The cache is cleared as soon as this method is called, even if the returned Completable
        // is never subscribed.
        clearCache()

        // An explicit profileId takes precedence over the active profile. If neither is present,
        // an error Completable is returned and no api call is made.
        val currentProfileId: Long? = profileId ?: profileInfo.getActiveProfile()?.id

        return currentProfileId?.let {
            baseRepository.uncachedCompletable(api.sendChannelSort(channels, channelType, it))
        } ?: Completable.error(Exception("Unknown active profile"))
    }

    override fun pickFavoriteChannels(channels: List<Channel>, profileId: Long): Completable {
        clearCache()

        return baseRepository.uncachedCompletable(api.pickFavoriteChannels(channels, profileId))
    }

    override fun clearCache() {
        channelPositions.invalidate()
        // The "playlist*" pattern matches the prefix of both keys built in getPlaylist.
        baseRepository.clearKeys("playlist*")
    }

}
