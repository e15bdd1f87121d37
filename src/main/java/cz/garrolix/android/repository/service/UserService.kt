/*
 * Wraps the device's pairing and login API calls as Singles. startPairing sends the product name
 * and the Android ID. pairingState and deviceLogin then take the deviceId and password that come
 * from pairing. deviceLogin can install the returned session string on the shared ApiSession, and
 * deletePairing invalidates that token once the server answers. The login error handler is stored
 * on the shared ApiHandlers, so setting one replaces the earlier handler.
 */
package cz.garrolix.android.repository.service

import android.content.Context
import android.provider.Settings
import cz.garrolix.android.common.util.MiscUtils
import cz.garrolix.android.entities.login.PairingState
import cz.garrolix.android.entities.login.StartPairing
import cz.garrolix.androidapi.Api
import cz.garrolix.androidapi.ApiHandlers
import cz.garrolix.androidapi.exception.DeviceLoginError
import cz.garrolix.androidapi.model.Capabilities
import cz.garrolix.androidapi.request.ApiSession
import dagger.hilt.android.qualifiers.ApplicationContext
import io.reactivex.Single
import javax.inject.Inject
import javax.inject.Named
import javax.inject.Provider
import javax.inject.Singleton

/**
 * Credentials and a session of a device log-in.
 */
data class DeviceLoginData(val deviceId: String, val password: String, val session: String)

/**
 * Pairing of this device, its log-in and log-out at the server.
 */
@Singleton
class UserService @Inject constructor(
    @ApplicationContext private val context: Context,
    private val api: Api,
    private val apiSession: ApiSession,
    private val apiHandlers: ApiHandlers,
    @Named("versionNameWithoutSuffix") private val version: String,
    @Named("mainDeviceCapabilities") private val capabilities: Provider<Capabilities>
) {
    /**
     * This is read again on every access, not cached; Settings.Secure.getString may return null,
     * hence the nullable type.
     */
    private val serial: String?
        get() = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)

    /**
     * singleOrError fails the Single if the observable completes empty or emits more than one
     * item.
     */
    fun startPairing(): Single<StartPairing> = api.startPairing(MiscUtils.getProductName(), serial).singleOrError()

    fun pairingState(deviceId: String, password: String): Single<PairingState> = api.pairingState(deviceId, password).singleOrError()

    /**
     * With useSession, later requests run under the new session.
     */
    fun deviceLogin(deviceId: String, password: String, useSession: Boolean): Single<DeviceLoginData> =
        api.deviceLogin(deviceId, password, version, capabilities.get().capabilities).singleOrError().map { session ->
            if (useSession) apiSession.setToken(session)
            // The session is returned with the credentials even when useSession is false, so the
            // caller can still apply it later.
            DeviceLoginData(deviceId, password, session)
        }

    /**
     * The token is invalidated only on success; an error leaves the current session in place.
     */
    fun deletePairing(deviceId: String?, password: String?): Single<Boolean> =
        api.deletePairing(deviceId, password).singleOrError().doOnSuccess { apiSession.invalidateToken() }

    fun setDeviceLoginErrorHandler(handler: (DeviceLoginError) -> Unit) {
        apiHandlers.deviceLoginErrorHandler = handler
    }

    fun clearDeviceLoginErrorHandler() {
        apiHandlers.deviceLoginErrorHandler = null
    }
}
