package cz.garrolix.android.util.extensions

import org.joda.time.DateTime

/**
 * Seconds since the epoch.
 */
fun DateTime.getSeconds(): Float = millis / 1000f
