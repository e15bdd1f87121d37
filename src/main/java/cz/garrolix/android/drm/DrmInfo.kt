package cz.garrolix.android.drm

import javax.inject.Inject
import javax.inject.Singleton

/**
 * The server's answer on this device's DRM registration.
 */
data class DrmRegistrationResult(val type: String?, val registered: Boolean, val licenseUrl: String?)

/**
 * The DRM registration of the session; null until log-in has loaded it and after log-out.
 */
@Singleton
class DrmInfo @Inject constructor() {
    var drmRegistrationResult: DrmRegistrationResult? = null
        private set

    fun setDrmRegistrationResult(result: DrmRegistrationResult?) {
        drmRegistrationResult = result
    }
}
