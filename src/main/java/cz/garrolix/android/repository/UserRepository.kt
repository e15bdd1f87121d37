/*
 * Keeps the logged-in user's info in BaseRepository's cache under one key and serves it to both Rx
 * and coroutine callers. It also forwards the DRM registration and DRM debug calls to the API, and
 * clearCache drops the cached user so the next read asks the server.
 */
package cz.garrolix.android.repository

import cz.garrolix.android.drm.DrmRegistrationResult
import cz.garrolix.android.entities.userinfo.UserInfo
import cz.garrolix.android.repository.base.BaseRepository
import cz.garrolix.android.repository.base.Repository
import cz.garrolix.androidapi.Api
import io.reactivex.Single
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.rx2.await
import kotlinx.coroutines.withContext

/**
 * The logged-in user, cached until the cache is cleared (log-in, log-out, profile switch).
 */
@Singleton
class UserRepository @Inject constructor(
    private val api: Api,
    private val baseRepository: BaseRepository
) : Repository {

    fun getUserInfo(): Single<UserInfo> = baseRepository.cachedSingle(KEY_USER_INFO, api.getUserInfo())

    /**
     * Awaits the same cached Single on the IO dispatcher, so coroutine callers share the cache
     * with Rx callers.
     */
    suspend fun getUserInfoSuspend(): UserInfo = withContext(Dispatchers.IO) { getUserInfo().await() }

    /** The server's record of this device's Widevine registration. */
    val drmRegistrationResult: Single<DrmRegistrationResult>
        get() = baseRepository.uncachedSingle(api.drmRegistration("widevine"))
            .map { DrmRegistrationResult(it.type, it.registered, it.licenseUrl) }

    suspend fun registerForDrmDebug(type: String) = api.registerForDrmDebug(type)

    suspend fun unregisterFromDrmDebug() = api.unregisterFromDrmDebug()

    /**
     * Removes only the user-info key; each repository clears its own keys.
     */
    override fun clearCache() = baseRepository.clearKeys(KEY_USER_INFO)

    private companion object {
        const val KEY_USER_INFO = "user-info"
    }
}
