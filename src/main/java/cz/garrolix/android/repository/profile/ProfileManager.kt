package cz.garrolix.android.repository.profile

import cz.garrolix.android.repository.channel.IpChannelRepository
import cz.garrolix.android.repository.service.InvalidationService
import cz.garrolix.androidapi.Api
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.rx2.awaitFirst
import kotlinx.coroutines.withContext

/**
 * Loads the user's profiles and makes the active one current; switches to another.
 */
@Singleton
class ProfileManager @Inject constructor(
    private val api: Api,
    private val profileInfo: ProfileInfo,
    private val ipChannelRepository: IpChannelRepository,
    private val profileBus: ProfileBus,
    private val invalidationService: InvalidationService
) {
    suspend fun loadProfiles() {
        val response = withContext(Dispatchers.IO) { api.getProfiles().awaitFirst() }
        profileInfo.activeProfile = response.profiles.find { it.id == response.activeProfileId }
            ?: response.profiles.find { it.isDefault }
    }

    /**
     * The session goes on under the profile: its channel order and favourites are fetched anew, and
     * the app hears of it.
     */
    suspend fun switchProfile(profileId: Long) {
        api.switchProfileSuspend(profileId)
        loadProfiles()
        ipChannelRepository.clearCache()
        profileInfo.activeProfile?.let { profileBus.activeProfileMessage.post(it) }
        invalidationService.homeScreenInvalidation.post()
    }
}
