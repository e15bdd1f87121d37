/*
 * Gives right-menu screens one base: each subclass passes its ScreenType and a fragment
 * constructor, and the base hides the activity toolbar, locks the left drawer and maps navigation
 * to GO_BACK. AboutScreen and its injectable factory are built on it here.
 */
package cz.garrolix.android.screenmanager.screens

import androidx.fragment.app.Fragment
import cz.garrolix.android.activity.MainActivityViewModel
import cz.garrolix.android.mobile.core.util.ScreenType
import cz.garrolix.android.screenmanager.Screen
import cz.garrolix.android.screens.about.AboutFragment
import javax.inject.Inject

/**
 * A screen of the right menu whose fragment has its own toolbar with a back arrow.
 */
abstract class MenuScreen<T : Fragment>(private val tag: ScreenType, private val fragment: () -> T) : Screen<T>() {
    override fun getTag() = tag

    /**
     * Calls the supplied function, so each call builds a new fragment.
     */
    override fun newFragmentInstance() = fragment()

    override fun isToolbarDisplayed() = false

    override fun isLeftDrawerOpenable() = false

    override fun getToolbarNavigationButtonAction() = MainActivityViewModel.ToolbarNavigationButtonAction.GO_BACK
}

class AboutScreen : MenuScreen<AboutFragment>(ScreenType.ABOUT, ::AboutFragment)

class AboutScreenFactory @Inject constructor() {
    fun create() = AboutScreen()
}
