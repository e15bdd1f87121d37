package cz.garrolix.android.repository

import cz.garrolix.android.entities.pairing.PairDeviceResponse
import cz.garrolix.androidapi.Api
import javax.inject.Inject

/**
 * The user's devices: pairing another one by the code it shows, removing one.
 */
class DeviceRepository @Inject constructor(private val api: Api) {
    suspend fun pairDevice(pairingCode: String): PairDeviceResponse = api.pairDevice(pairingCode)

    suspend fun removeDevice(deviceId: Long) {
        api.removeDevice(deviceId)
    }
}
