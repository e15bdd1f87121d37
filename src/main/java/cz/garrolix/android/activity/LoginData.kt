package cz.garrolix.android.activity

import cz.garrolix.android.common.extensions.awaitIO
import cz.garrolix.android.entities.userinfo.UserInfo
import cz.garrolix.android.repository.service.DeviceLoginData
import kotlinx.coroutines.delay
import timber.log.Timber

/**
 * Credentials of a device whose pairing code is shown.
 */
data class NewLoginData(val deviceId: String, val password: String)

/**
 * A finished log-in: the user and the device credentials to store.
 */
data class LoginFinishData(val userInfo: UserInfo, val deviceId: String, val password: String)

fun toLoginFinishData(data: Pair<UserInfo, DeviceLoginData>) =
    LoginFinishData(data.first, data.second.deviceId, data.second.password)

internal const val PAIRING_CHECK_INTERVAL_MS = 2000L

/**
 * Asks the server until the code is confirmed, then logs the device in. A new code waits one
 * interval first; an expired code ends the polling (the countdown starts a new one).
 */
internal suspend fun checkPairingCodeCoroutine(firstCheck: Boolean, viewModel: LoginActivityViewModel, loginData: NewLoginData) {
    if (firstCheck) delay(PAIRING_CHECK_INTERVAL_MS)
    while (true) {
        val state = runCatching { viewModel.authService.pairingState(loginData.deviceId, loginData.password).awaitIO() }
            .onFailure { Timber.w(it, "Pairing state") }
            .getOrNull()
        when {
            state?.paired == true -> return viewModel.retrieveLoginData(loginData)
            state?.expired == true -> return
        }
        delay(PAIRING_CHECK_INTERVAL_MS)
    }
}
