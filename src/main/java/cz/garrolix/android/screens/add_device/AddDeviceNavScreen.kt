/*
 * Defines the navigation routes of the add-device flow. Two routes carry an optional query
 * argument; their createRoute helpers pass the template route and the value to
 * createStringArgRoute to build the concrete destination.
 */
package cz.garrolix.android.screens.add_device

import cz.garrolix.android.ui.compose.ComposeNavigation

sealed class AddDeviceNavScreen(override val route: String) : ComposeNavigation(route) {
    data object AddDevice : AddDeviceNavScreen(route = "AddDevice")

    data object ScanQrCode : AddDeviceNavScreen(route = "ScanQrCode")

    data object ExceededLimitPairedDevices :
        AddDeviceNavScreen(route = "ExceededLimitPairedDevices?mPairingType={mPairingType}") {
        fun createRoute(mPairingType: String? = null) = createStringArgRoute(route, mPairingType)
    }

    data object PairingNotAllowed : AddDeviceNavScreen(route = "PairingNotAllowed?link={link}") {
        fun createRoute(mLink: String? = null) = createStringArgRoute(route, mLink)
    }
}
