package cz.garrolix.android.repository.fcm

import cz.garrolix.android.repository.UserRepository
import cz.garrolix.android.repository.preferences.Preferences
import cz.garrolix.androidapi.Api
import javax.inject.Inject
import javax.inject.Singleton
import timber.log.Timber

/**
 * Registers the device's push token at the server. Push is not part of this build
 * (BuildConfig.PUSH_NOTIFICATIONS_SUPPORT), so no push service gives a token and nothing is
 * registered.
 */
@Singleton
class FirebaseMessagingRepository @Inject constructor(
    private val api: Api,
    private val userRepository: UserRepository,
    private val preferences: Preferences
) {
    /**
     * The push service's token, once it has given one.
     */
    var currentToken: String? = null

    suspend fun tryRegisterCurrentFcmToken() {
        val token = currentToken?.takeIf { preferences.pushNotificationsEnabled } ?: return
        runCatching {
            val deviceId = userRepository.getUserInfoSuspend().device?.id ?: return
            api.registerFcmToken(deviceId, token)
        }.onFailure { Timber.w(it, "FCM register") }
    }

    suspend fun tryUnregisterCurrentFcmToken(deviceId: Long) {
        if (currentToken == null) return
        runCatching { api.unregisterFcmToken(deviceId) }.onFailure { Timber.w(it, "FCM unregister") }
    }
}
