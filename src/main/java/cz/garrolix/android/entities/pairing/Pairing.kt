package cz.garrolix.android.entities.pairing

/**
 * A device of the user.
 */
typealias Device = cz.garrolix.android.entities.userinfo.Device

data class PairDeviceResponse(val device: Device? = null)

/**
 * The body of a DEVICE_LIMIT_REACHED error: what the device list screen shows.
 */
data class DeviceLimitReachedResponse(
    val title: String = "",
    val description: String = "",
    val buttons: List<Button> = emptyList(),
    val devices: List<PairedDevice> = emptyList(),
    val pairingCode: String = ""
) {
    data class Button(val id: String, val text: String, val link: String = "")

    data class PairedDevice(val id: Long, val title: String, val lastActive: String? = null, val type: String? = null, val device: Device = Device(id))
}
