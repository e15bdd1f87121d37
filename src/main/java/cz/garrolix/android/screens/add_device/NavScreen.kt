/*
 * Lists the navigation routes of the add-device flow as a sealed set of objects, two of which
 * carry one optional query argument.
 */
package cz.garrolix.android.screens.add_device

import java.net.URLEncoder

sealed class NavScreen(val route: String) {

	// Replaces each {placeholder} in the path with the URL-encoded argument
	protected fun createStringArgRoute(path: String, arg: String?) =
		if (arg == null) path else path.replace(
			"\\{.+?\\}".toRegex(),
			URLEncoder.encode(arg, Charsets.UTF_8.name())
		)

	object AddDevice : NavScreen("AddDevice")
	object ScanQrCode : NavScreen("ScanQrCode")
	/**
	 * For example, createRoute("a b") gives ExceededLimitPairedDevices?mPairingType=a+b because
	 * URLEncoder turns a space into a plus sign, while createRoute() returns the template with the
	 * placeholder still in it.
	 */
	object ExceededLimitPairedDevices : NavScreen("ExceededLimitPairedDevices?mPairingType={mPairingType}") {
		fun createRoute(arg: String? = null) = createStringArgRoute(route, arg)
	}
	object PairingNotAllowed : NavScreen("PairingNotAllowed?link={link}") {
		fun createRoute(arg: String? = null) = createStringArgRoute(route, arg)
	}
}
