package cz.garrolix.android.screenmanager

import android.view.Menu
import cz.garrolix.android.activity.MainActivityViewModel.ToolbarIcon
import dagger.hilt.android.scopes.ActivityScoped
import javax.inject.Inject

/**
 * Shows the toolbar's menu items that the top screen asks for, and hides the others (all, once
 * the stack is gone at log-out).
 */
@ActivityScoped
class MainActivityMenuManager @Inject constructor(private val screenManager: MainActivityScreenManager) {
    fun updateMenu(menu: Menu) {
        val icons = screenManager.topScreen?.toolbarIcons ?: emptySet()
        ToolbarIcon.entries.forEach { menu.findItem(it.action)?.isVisible = it in icons }
    }
}
