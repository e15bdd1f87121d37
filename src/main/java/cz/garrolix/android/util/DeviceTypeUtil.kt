/*
 * Tells whether the screen size class is large or larger; the infix and binds tighter than >=, so
 * the bits are masked first.
 */
package cz.garrolix.android.util

import android.content.Context
import android.content.res.Configuration
import javax.inject.Inject

class DeviceTypeUtil @Inject constructor()

fun Context.isTablet(): Boolean =
    resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK >= Configuration.SCREENLAYOUT_SIZE_LARGE
