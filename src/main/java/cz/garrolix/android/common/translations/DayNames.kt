package cz.garrolix.android.common.translations

/**
 * The day names of the calendar header, Monday first.
 */
val dayNameTranslations = listOf(
    Translation.MONDAY, Translation.TUESDAY, Translation.WEDNESDAY, Translation.THURSDAY,
    Translation.FRIDAY, Translation.SATURDAY, Translation.SUNDAY
)
