package cz.garrolix.android.common.epg

import cz.garrolix.android.common.time.EpgEdgeInfo
import cz.garrolix.android.common.translations.Translation
import org.joda.time.DateTime
import org.joda.time.Months

/**
 * The month names, January first.
 */
val monthsTranslations = listOf(
    Translation.JANUARY, Translation.FEBRUARY, Translation.MARCH, Translation.APRIL, Translation.MAY,
    Translation.JUNE, Translation.JULY, Translation.AUGUST, Translation.SEPTEMBER, Translation.OCTOBER,
    Translation.NOVEMBER, Translation.DECEMBER
)

/**
 * The first day of the month of the left edge: the calendar's first page.
 */
fun getCalendarFirstPageDate(epgEdgeInfo: EpgEdgeInfo): DateTime =
    epgEdgeInfo.leftEdge.withDayOfMonth(1).withTimeAtStartOfDay()

/**
 * The page of the month holding the day.
 */
fun getCalendarPageIndex(firstPageDate: DateTime, day: DateTime): Int =
    Months.monthsBetween(firstPageDate, day.withDayOfMonth(1).withTimeAtStartOfDay()).months

/**
 * The months from the left edge's to the right edge's, both counted.
 */
fun getCalendarTotalPageCount(epgEdgeInfo: EpgEdgeInfo): Int =
    getCalendarPageIndex(getCalendarFirstPageDate(epgEdgeInfo), epgEdgeInfo.rightEdge) + 1
