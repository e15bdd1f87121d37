/*
 * Maps the server's error code strings to constants. Each id holds the exact text, with spaces,
 * that a failed Status carries, so a lookup has to compare against id and not against the
 * constant's name.
 */
package cz.garrolix.android.common.error

/**
 * Error codes the server sends in a failed Status.
 */
enum class ErrorResponseCode(val id: String) {
    NOT_LOGGED("not logged"),
    BAD_LOGIN("bad login"),
    INACTIVE("inactive"),
    DISABLED("disabled"),
    KEY_NOT_FOUND("key not found"),
    KEY_EXPIRED("key expired"),
    BAD_REQUEST_TIME("bad request time"),
    INCORRECT_HASH("incorrect hash"),
    DEVICE_LIMIT_REACHED("device limit reached"),
    NETWORK_NOT_ALLOWED("network not allowed"),
    NOT_ALLOWED("not allowed"),
    OVER_LIMIT("over limit"),
}
