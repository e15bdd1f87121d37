package cz.garrolix.android.repository.profile

import cz.garrolix.androidapi.Api
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.rx2.awaitFirst
import kotlinx.coroutines.withContext

/**
 * Loads the user's profiles and makes the active one current.
 */
@Singleton
class ProfileManager @Inject constructor(
    private val api: Api,
    private val profileInfo: ProfileInfo
) {
    suspend fun loadProfiles() {
        val response = withContext(Dispatchers.IO) { api.getProfiles().awaitFirst() }
        profileInfo.activeProfile = response.profiles.find { it.id == response.activeProfileId }
            ?: response.profiles.find { it.isDefault }
    }
}
