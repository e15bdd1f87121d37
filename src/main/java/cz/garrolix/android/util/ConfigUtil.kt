package cz.garrolix.android.util

import cz.garrolix.android.repository.preferences.Preferences
import io.sentry.Sentry
import javax.inject.Inject

/**
 * Records app configuration changes for error reports.
 */
class ConfigUtil @Inject constructor(private val preferences: Preferences) {
    /** At start: the settings that shape the app go with every error report. */
    fun checkPreferences() {
        Sentry.setTag("appLang", preferences.appLang)
        Sentry.setTag("screenOrientation", preferences.screenOrientation)
    }

    fun sendChangePreference(key: String) {
        Sentry.addBreadcrumb("Preference changed: $key", "preferences")
    }
}
