package cz.garrolix.android.util

import cz.garrolix.android.common.translations.StringProvider

/**
 * How long until a start, e.g. "45 min" or "2 h 5 min"; null once it has passed.
 */
@Suppress("UNUSED_PARAMETER")
fun formatRemainingTimeText(stringProvider: StringProvider, minutes: Int): String? = when {
    minutes < 0 -> null
    minutes < 60 -> "$minutes min"
    minutes % 60 == 0 -> "${minutes / 60} h"
    else -> "${minutes / 60} h ${minutes % 60} min"
}
