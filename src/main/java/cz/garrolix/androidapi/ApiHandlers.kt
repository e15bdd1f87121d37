package cz.garrolix.androidapi

import cz.garrolix.androidapi.exception.DeviceLoginError
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Hooks the app sets on the API layer: a rewrite of answer bodies and the reaction to a login that
 * is no longer valid.
 */
@Singleton
class ApiHandlers @Inject constructor() {
    var customResponseBodyHandler: ((url: String, body: String) -> String?)? = null
    var deviceLoginErrorHandler: ((DeviceLoginError) -> Unit)? = null
}
