package cz.garrolix.android.platform

import cz.garrolix.android.BuildConfig
import javax.inject.Inject

/**
 * What differs between the platforms the app is built for.
 */
class PlatformCustomizations @Inject constructor() {
    /**
     * The store page that offers a newer version of the app.
     */
    val updateUrl: String
        get() = "market://details?id=${BuildConfig.APPLICATION_ID}"
}
