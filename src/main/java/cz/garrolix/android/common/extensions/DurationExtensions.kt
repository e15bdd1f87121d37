/*
 * Formats a duration as hours and minutes, using only its whole minutes and dropping the seconds.
 */
package cz.garrolix.android.common.extensions

import cz.garrolix.android.common.translations.StringProvider
import org.joda.time.Duration

/**
 * "1 h 30 min", "45 min"; null under a minute.
 */
@Suppress("UNUSED_PARAMETER")
fun Duration.printHoursMinutesOrNull(stringProvider: StringProvider): String? {
    val minutes = standardMinutes
    return when {
        minutes <= 0 -> null
        minutes < 60 -> "$minutes min"
        // For example, 120 minutes gives "2 h", while 90 minutes falls through to "1 h 30 min".
        minutes % 60 == 0L -> "${minutes / 60} h"
        else -> "${minutes / 60} h ${minutes % 60} min"
    }
}
