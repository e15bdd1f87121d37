/*
 * Holds the pairing state as Compose snapshot state, so composables reading it redraw on change.
 * Every action goes through run, which allows one request at a time, clears the error and turns
 * failures into a translated message. pair sets the route: success returns to the code screen, and
 * a DeviceLimitReachedException switches to the device list with the server's response.
 */
package cz.garrolix.android.screens.add_device

import androidx.annotation.DrawableRes
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cz.garrolix.android.R
import cz.garrolix.android.common.error.ErrorManager
import cz.garrolix.android.common.translations.StringProvider
import cz.garrolix.android.entities.pairing.Device
import cz.garrolix.android.entities.pairing.DeviceLimitReachedResponse
import cz.garrolix.android.repository.DeviceRepository
import cz.garrolix.androidapi.exception.DeviceLimitReachedException
import cz.garrolix.androidapi.exception.ErrorResponseException
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

/**
 * Pairs another device by the code it shows. Over the device limit the server lists the user's
 * devices (deviceLimitReachedArgs); removing one frees a slot and pairing goes on with the same code.
 */
@HiltViewModel
class AddDeviceRootViewModel @Inject constructor(
    private val deviceRepository: DeviceRepository,
    private val errorManager: ErrorManager,
    val stringProvider: StringProvider
) : ViewModel() {
    var route by mutableStateOf(NavScreen.AddDevice.route)
        private set
    var deviceLimitReachedArgs by mutableStateOf<DeviceLimitReachedResponse?>(null)
        private set
    var loading by mutableStateOf(false)
        private set
    var error by mutableStateOf<String?>(null)
        private set
    var pairedDevice by mutableStateOf<Device?>(null)
        private set

    fun pairDevice(code: String) = run { pair(code) }

    /**
     * Removal and the retry run in one coroutine; if removal throws, pair is skipped and the error
     * is shown.
     */
    fun onRemoveDevice(device: Device, code: String) = run {
        deviceRepository.removeDevice(device.id)
        pair(code)
    }

    private suspend fun pair(code: String) {
        try {
            pairedDevice = deviceRepository.pairDevice(code).device
            // Drops the device list left from an earlier limit failure once pairing succeeds.
            deviceLimitReachedArgs = null
            route = NavScreen.AddDevice.route
        } catch (e: DeviceLimitReachedException) {
            deviceLimitReachedArgs = e.response
            route = NavScreen.ExceededLimitPairedDevices.createRoute(PAIRING_TYPE_CODE)
        }
    }

    private fun run(block: suspend () -> Unit) {
        // A second tap while a request runs is ignored, not queued.
        if (loading) return
        loading = true
        error = null
        viewModelScope.launch {
            try {
                block()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // The flag says whether the failure is a server ErrorResponseException; how that
                // shapes the text is up to ErrorManager.
                error = errorManager.translateError(e, e is ErrorResponseException)
            } finally {
                loading = false
            }
        }
    }

    /**
     * The types "tv" and "stb" get the TV icon; any other value, null included, gets the mobile
     * icon.
     */
    @DrawableRes
    fun getDeviceIcon(type: String?): Int = if (type == "tv" || type == "stb") R.drawable.ic_device_tv else R.drawable.ic_device_mobile

    /**
     * Back from the device list returns to the code; false when there is nothing to go back to.
     */
    fun onBackPressed(): Boolean {
        // Already on the code screen: false lets the caller handle back itself.
        if (route == NavScreen.AddDevice.route) return false
        route = NavScreen.AddDevice.route
        return true
    }

    private companion object {
        const val PAIRING_TYPE_CODE = "code"
    }
}
