/*
 * Decides from stored preferences whether the rate-app prompt may appear on the home screen or
 * after pairing.
 */
@file:JvmName("RatingSheetManagerKt")

package cz.garrolix.android.screens.rate_app

import cz.garrolix.android.repository.preferences.Preferences

/**
 * The home prompt needs the display flag set, no never-rate choice, and a startCount one below a
 * multiple of ten, so counts 9, 19 and 29 pass.
 */
fun Preferences.canShowRateDialogHomeScreen(): Boolean {
    return baseNotificationRequestDisplayFlag
            && !isNeverRate
            && startCount > 0
            && (startCount + 1) % 10 == 0
}

fun Preferences.canShowRateDialogSuccessPairing(): Boolean {
    return !isNeverRate
}
