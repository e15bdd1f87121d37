package cz.garrolix.android.screenmanager.screens

import cz.garrolix.android.mobile.core.entity.PinArgs
import cz.garrolix.android.mobile.core.util.MainRxBus
import cz.garrolix.android.mobile.core.util.ScreenType
import cz.garrolix.android.screenmanager.Screen
import cz.garrolix.android.screens.pin.PinCheckRootFragment
import javax.inject.Inject

/**
 * The PIN check for what the args unlock; it has its own toolbar, and back goes through the
 * fragment's onBackPressed first.
 */
class PinCheckScreen(mainRxBus: MainRxBus, private val data: PinArgs) : Screen<PinCheckRootFragment>() {
    override fun getTag() = ScreenType.PIN_CHECK

    override fun newFragmentInstance() = PinCheckRootFragment.newInstance(data)

    override fun isToolbarDisplayed() = false

    override fun isLeftDrawerOpenable() = false
}

class PinCheckScreenFactory @Inject constructor(private val mainRxBus: MainRxBus) {
    fun create(data: PinArgs) = PinCheckScreen(mainRxBus, data)
}
