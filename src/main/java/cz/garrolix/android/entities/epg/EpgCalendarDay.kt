package cz.garrolix.android.entities.epg

import cz.garrolix.android.common.time.EpgEdgeInfo
import cz.garrolix.android.common.time.TimeInfo
import org.joda.time.DateTime

/**
 * A cell of the calendar: a day of the page's month (null pads the first week), pickable within
 * the EPG edges.
 */
data class EpgCalendarDay(
    val day: DateTime,
    val isEnabled: Boolean,
    val isToday: Boolean,
    val isSelected: Boolean
)

/**
 * The cells of one month page, Monday first: blanks before the first day, then every day.
 */
fun buildCalendarMonth(
    index: Int,
    firstDayOfMonth: DateTime,
    epgEdgeInfo: EpgEdgeInfo,
    timeInfo: TimeInfo,
    selectedDay: DateTime
): List<EpgCalendarDay?> {
    val first = firstDayOfMonth.withDayOfMonth(1).withTimeAtStartOfDay()
    val today = timeInfo.now.withTimeAtStartOfDay()
    val selected = selectedDay.withTimeAtStartOfDay()
    val blanks = List(first.dayOfWeek - 1) { null }
    val days = (0 until first.dayOfMonth().maximumValue).map {
        val day = first.plusDays(it).withTimeAtStartOfDay()
        EpgCalendarDay(
            day = day,
            isEnabled = !day.isBefore(epgEdgeInfo.leftEdge) && !day.isAfter(epgEdgeInfo.rightEdge),
            isToday = day.isEqual(today),
            isSelected = day.isEqual(selected)
        )
    }
    return blanks + days
}
