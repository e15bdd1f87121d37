/*
 * The state of a DRM registration, and the body of a request to register.
 */
package cz.garrolix.android.entities.drm

data class DrmRegistration(val type: String? = null, val registered: Boolean = false, val licenseUrl: String? = null)

data class RegisterForDrm(val type: String? = null, val licenseUrl: String? = null)
