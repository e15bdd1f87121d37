package cz.garrolix.android.drm

import javax.inject.Inject

/**
 * The DRM licence URL the Chromecast receiver asks for a stream's keys. It is made from the
 * device's DRM registration; this build has no DRM registration, so there is no URL (null), and
 * a DRM stream fails with DRM_REGISTRATION_INFO_NOT_AVAILABLE before it is cast.
 */
class ChromecastLicenseUrlBuilder @Inject constructor() {
    fun createLicenseUrl(url: String?): String? = null
}
