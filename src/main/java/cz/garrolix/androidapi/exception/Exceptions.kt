package cz.garrolix.androidapi.exception

import cz.garrolix.android.entities.pairing.DeviceLimitReachedResponse

/**
 * The server refused the request; message is its error code.
 */
class ErrorResponseException(val error: String, val errorDetail: String) : Exception(error)

/**
 * The account cannot be used (bad login, inactive, disabled); message is the error code.
 */
class UserAccountException(val error: String, val errorDetail: String) : Exception(error)

class SigningException(val type: Type) : Exception(type.name) {
    enum class Type { KEY_NOT_FOUND, KEY_EXPIRED, BAD_REQUEST_TIME, INCORRECT_HASH }
}

class ServerResponseCodeException(val code: Int) : Exception("HTTP $code")

class DeviceLimitReachedException(val response: DeviceLimitReachedResponse) : Exception("device limit reached")

fun DeviceLimitReachedResponse.createDeviceLimitReachedException() = DeviceLimitReachedException(this)

enum class InactiveDisabled { INACTIVE, DISABLED }

sealed class DeviceLoginError {
    class InactiveDisabledError(val value: InactiveDisabled) : DeviceLoginError()

    object AnotherError : DeviceLoginError()
}
