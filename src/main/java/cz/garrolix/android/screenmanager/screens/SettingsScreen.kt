/*
 * Declares the settings and debug-options screens on MenuScreen, each passing its ScreenType and
 * fragment constructor, plus an injectable factory for each that returns a new screen on every
 * create call.
 */
package cz.garrolix.android.screenmanager.screens

import cz.garrolix.android.mobile.core.util.ScreenType
import cz.garrolix.android.screens.debug.DebugOptionsFragment
import cz.garrolix.android.screens.settings.SettingsFragment
import javax.inject.Inject

class SettingsScreen : MenuScreen<SettingsFragment>(ScreenType.SETTINGS, ::SettingsFragment)

class DebugScreen : MenuScreen<DebugOptionsFragment>(ScreenType.DEBUG, ::DebugOptionsFragment)

class SettingsScreenFactory @Inject constructor() {
    fun create() = SettingsScreen()
}

class DebugScreenFactory @Inject constructor() {
    fun create() = DebugScreen()
}
