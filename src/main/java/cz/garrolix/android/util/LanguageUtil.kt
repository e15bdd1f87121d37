package cz.garrolix.android.util

import cz.garrolix.android.repository.preferences.Preferences

/** The language the app asks the server for: the user's choice, or the system's. */
fun getDesiredLanguageCode(preferences: Preferences): String = preferences.desiredLanguageCode
