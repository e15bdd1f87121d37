package cz.garrolix.android.mobile.core.entity

/**
 * The stored account: its name, the device password and the device id of its pairing.
 */
class User {
    var userName: String? = null
    var password: String? = null
    var deviceId: String? = null
}
