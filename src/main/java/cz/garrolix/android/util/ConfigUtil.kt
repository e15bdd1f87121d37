package cz.garrolix.android.util

import io.sentry.Sentry
import javax.inject.Inject

/**
 * Records app configuration changes for error reports.
 */
class ConfigUtil @Inject constructor() {
    fun sendChangePreference(key: String) {
        Sentry.addBreadcrumb("Preference changed: $key", "preferences")
    }
}
