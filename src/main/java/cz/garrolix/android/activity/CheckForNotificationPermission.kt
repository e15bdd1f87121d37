/*
 * Suspends for three seconds, marks the intro notification request as displayed in preferences,
 * then requests notification permission if still needed.
 */
package cz.garrolix.android.activity

import kotlinx.coroutines.delay

internal suspend fun MainActivity.checkForNotificationPermission() {
    delay(3000)
    preferences.setIntroNotificationRequestAsDisplayed()
    requestNotificationPermissionIfNeeded()
}
