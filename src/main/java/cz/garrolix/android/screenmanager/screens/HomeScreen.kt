/*
 * Declares the root screen of the main activity: its tag, a new HomeScreenFragment on each call,
 * and the toolbar icons it shows.
 */
package cz.garrolix.android.screenmanager.screens

import cz.garrolix.android.activity.MainActivityViewModel.ToolbarIcon
import cz.garrolix.android.mobile.core.util.ScreenType
import cz.garrolix.android.screenmanager.Screen
import cz.garrolix.android.screens.home.HomeScreenFragment

/**
 * The root of the main activity's stack: the home screen rows.
 */
class HomeScreen : Screen<HomeScreenFragment>() {
    override fun getTag() = ScreenType.HOME

    override fun newFragmentInstance() = HomeScreenFragment()

    /**
     * A new mutable set on each call, so a caller changing it cannot alter the icons of a later
     * call.
     */
    override fun getToolbarIcons(): MutableSet<ToolbarIcon> = mutableSetOf(ToolbarIcon.EPG, ToolbarIcon.MENU)
}
