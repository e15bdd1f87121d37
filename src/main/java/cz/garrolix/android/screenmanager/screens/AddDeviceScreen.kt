package cz.garrolix.android.screenmanager.screens

import cz.garrolix.android.mobile.core.util.ScreenType
import cz.garrolix.android.screens.add_device.AddDeviceFragment
import cz.garrolix.android.screenmanager.Screen

/**
 * Pairs another device of the user; pairCode (from a link) pairs at once. The screen draws its own toolbar.
 */
class AddDeviceScreen(private val pairCode: String? = null) : Screen<AddDeviceFragment>() {
    override fun getTag() = ScreenType.ADD_DEVICE

    override fun newFragmentInstance() = AddDeviceFragment.newInstance(pairCode)

    override fun isToolbarDisplayed() = false

    override fun isLeftDrawerOpenable() = false
}
