package cz.garrolix.android.constants

import cz.garrolix.android.BuildConfig

/**
 * Google's services (sign-in, Cast) belong to the builds for the Google platform.
 */
fun areGoogleServicesEnabled(): Boolean = BuildConfig.FLAVOR_platform == "google"
