package cz.garrolix.android.mobile.core.entity

import javax.inject.Inject
import javax.inject.Singleton

/**
 * State of this run of the app.
 */
@Singleton
class SessionData @Inject constructor() {
    var isLoggingIn = false
    var isLoggedIn = false
    var isFirstCheck = true
}
