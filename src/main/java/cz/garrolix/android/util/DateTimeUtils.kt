package cz.garrolix.android.util

import cz.garrolix.android.common.time.TimeInfo
import cz.garrolix.android.common.translations.StringProvider
import cz.garrolix.android.common.translations.Translation
import cz.garrolix.android.common.translations.dayNameTranslations
import org.joda.time.DateTime
import org.joda.time.Days

/**
 * The title of a guide day: today, tomorrow or yesterday by name, else the day name and date.
 */
fun getDayTitle(stringProvider: StringProvider, day: DateTime, timeInfo: TimeInfo): String {
    val today = timeInfo.now.withTimeAtStartOfDay()
    return when (Days.daysBetween(today, day.withTimeAtStartOfDay()).days) {
        0 -> stringProvider.translate(Translation.TODAY)
        1 -> stringProvider.translate(Translation.TOMORROW)
        -1 -> stringProvider.translate(Translation.YESTERDAY)
        else -> "${stringProvider.translate(dayNameTranslations[day.dayOfWeek - 1])} ${day.dayOfMonth}. ${day.monthOfYear}."
    }
}
