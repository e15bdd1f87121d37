package cz.garrolix.android.repository.fcm

import cz.garrolix.android.BuildConfig
import cz.garrolix.android.repository.preferences.Preferences
import cz.garrolix.androidapi.Api
import javax.inject.Inject
import javax.inject.Singleton
import timber.log.Timber

/**
 * Registers the device's push token at the server. Builds without push support
 * (BuildConfig.PUSH_NOTIFICATIONS_SUPPORT) have no token and register nothing.
 */
@Singleton
class FirebaseMessagingRepository @Inject constructor(
    private val api: Api,
    private val preferences: Preferences
) {
    /**
     * The token of the push service, once it has given one.
     */
    var currentToken: String? = null

    private val enabled: Boolean
        get() = BuildConfig.PUSH_NOTIFICATIONS_SUPPORT && preferences.pushNotificationsEnabled

    suspend fun tryRegisterCurrentFcmToken() {
        val token = currentToken?.takeIf { enabled } ?: return
        val deviceId = runCatching { api.getUserInfo().blockingFirst().device?.id }.getOrNull() ?: return
        runCatching { api.registerFcmToken(deviceId, token) }.onFailure { Timber.w(it, "FCM register") }
    }

    suspend fun tryUnregisterCurrentFcmToken(deviceId: Long) {
        if (currentToken == null) return
        runCatching { api.unregisterFcmToken(deviceId) }.onFailure { Timber.w(it, "FCM unregister") }
    }
}
