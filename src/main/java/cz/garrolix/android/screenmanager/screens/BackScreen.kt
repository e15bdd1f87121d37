package cz.garrolix.android.screenmanager.screens

import androidx.fragment.app.Fragment
import cz.garrolix.android.activity.MainActivityViewModel
import cz.garrolix.android.screenmanager.Screen
import cz.garrolix.android.util.ToolbarTitle

/**
 * A screen over another one: its title, a back arrow that goes back, no left drawer.
 */
abstract class BackScreen<T : Fragment>(private val title: String?) : Screen<T>() {
    override fun getToolbarTitle() = ToolbarTitle(title.orEmpty())

    override fun getToolbarNavigationButtonIcon() = MainActivityViewModel.ToolbarNavigationButtonIcon.BACK_ARROW

    override fun getToolbarNavigationButtonAction() = MainActivityViewModel.ToolbarNavigationButtonAction.GO_BACK

    override fun isLeftDrawerOpenable() = false
}
