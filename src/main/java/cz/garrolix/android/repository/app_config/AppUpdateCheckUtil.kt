/*
 * Decides when the app should check for an update by comparing the last check time saved in
 * Preferences with a configured interval, and holds the loaded AppConfig for the registration
 * flag. Callers record each check through updateLastCheckDateTime.
 */
package cz.garrolix.android.repository.app_config

import cz.garrolix.android.entities.AppConfig
import cz.garrolix.android.repository.preferences.Preferences
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.math.abs
import org.joda.time.DateTime
import org.joda.time.Duration

@Singleton
class AppUpdateCheckUtil @Inject constructor(
        private val preferences: Preferences
) {

    var appConfig: AppConfig? = null

    fun hasCheckIntervalElapsed(): Boolean {
        val lastUpdateCheckDateTime = preferences.lastUpdateCheckDateTime
        if (lastUpdateCheckDateTime == null) {
            return true
        }

        val now = DateTime.now()
        // The absolute difference is used, so a saved time in the future counts by its distance
        // from now.
        val millis = abs(lastUpdateCheckDateTime.millis - now.millis)
        // With no interval set this falls back to 1440 minutes; e.g. 1500 minutes since the last
        // check returns true.
        return Duration(millis).standardMinutes >= (preferences.appUpdateCheckIntervalMinutes
                ?: 1440)
    }

    fun updateLastCheckDateTime() {
        preferences.lastUpdateCheckDateTime = DateTime.now()
    }

    fun isRegistrationEnabled(): Boolean =
            appConfig?.registration?.enabled ?: false
}
