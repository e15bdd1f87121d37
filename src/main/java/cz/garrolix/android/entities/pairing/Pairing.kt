package cz.garrolix.android.entities.pairing

import cz.garrolix.android.entities.userinfo.Device

data class PairDeviceResponse(val device: Device? = null)

/**
 * The body of a DEVICE_LIMIT_REACHED error: what the device list screen shows.
 */
data class DeviceLimitReachedResponse(
    val title: String? = null,
    val description: String? = null,
    val buttons: List<Button> = emptyList(),
    val devices: List<PairedDevice> = emptyList(),
    val pairingCode: String? = null
) {
    data class Button(val id: String, val text: String, val link: String? = null)

    data class PairedDevice(val id: Long, val title: String, val lastActive: String? = null, val type: String? = null, val device: Device? = null)
}
