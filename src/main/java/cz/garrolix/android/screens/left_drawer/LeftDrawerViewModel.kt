/*
 * Gives the left drawer its settings: it reads and writes the grid-layout and first-start flags in
 * Preferences, and decides whether the drawer opens on first launch.
 */
package cz.garrolix.android.screens.left_drawer

import android.content.Context

import androidx.lifecycle.ViewModel

import cz.garrolix.android.auth.AccountInfo
import cz.garrolix.android.repository.preferences.Preferences
import cz.garrolix.android.util.isNotificationPermissionEnabled

import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext

import javax.inject.Inject

@HiltViewModel
class LeftDrawerViewModel @Inject constructor(
    @ApplicationContext private val appContext: Context,
    private val accountInfo: AccountInfo,
    private val preferences: Preferences
) : ViewModel() {

    fun isGridPreferred(): Boolean {
        return preferences.prefGrid
    }

    fun setGridPreferred(isGridPreferred: Boolean) {
        preferences.prefGrid = isGridPreferred
    }

    /**
     * True only if notification permission is enabled, the first-start flag is still set and
     * toUser() returns a user; && short-circuits, so later checks run only when earlier ones pass.
     */
    fun shouldOpenLeftDrawerOnFirstStart(): Boolean {
        return appContext.isNotificationPermissionEnabled() && preferences.isFirstStart &&
            accountInfo.toUser() != null
    }

    fun setFirstAppStart(isFirstAppStart: Boolean) {
        this.preferences.isFirstStart = isFirstAppStart
    }
}
