package cz.garrolix.android.screenmanager.screens

import cz.garrolix.android.mobile.core.util.ScreenType
import cz.garrolix.android.screenmanager.Screen
import cz.garrolix.android.screens.epg.NewEpgFragment
import javax.inject.Inject

/**
 * The programme guide grid; MainActivity toggles it from the toolbar's EPG icon.
 */
class EpgScreen : Screen<NewEpgFragment>() {
    override fun getTag() = ScreenType.EPG

    override fun newFragmentInstance() = NewEpgFragment()
}

class EpgScreenFactory @Inject constructor() {
    fun create() = EpgScreen()
}
