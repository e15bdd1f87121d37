package cz.garrolix.android.platform

import javax.inject.Inject

/**
 * What differs between the platforms the app is built for.
 */
class PlatformCustomizations @Inject constructor()
