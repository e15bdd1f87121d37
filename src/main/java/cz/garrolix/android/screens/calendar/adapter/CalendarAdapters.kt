/*
 * Supplies the calendar sheet's adapters. One adapter fills the row of day names, and the other
 * fills the month pager, where each page is a seven-column grid of day cells. Both list adapters
 * diff their items by plain equality. Each month page binds a fresh inner adapter over that
 * month's cells. A tap on a non-null, enabled cell is passed to the listener set through
 * setOnDaySelected, which CalendarSheetManager points at its onDaySelected. Null cells show no
 * text and stay disabled.
 */
package cz.garrolix.android.screens.calendar.adapter

import android.graphics.Typeface
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import cz.garrolix.android.entities.epg.EpgCalendarDay
import cz.garrolix.android.screens.calendar.CalendarSheetManager.Companion.CALENDAR_COLUMNS_COUNT
import javax.inject.Inject

/**
 * A page of the calendar: the month at this page index and its cells.
 */
data class EpgCalendarMonth(val index: Int, val days: List<EpgCalendarDay?>)

/**
 * Two items count as the same only when they are equal, so a month whose cells changed is treated
 * as removed and re-added rather than updated in place.
 */
private fun <T> sameItem() = object : DiffUtil.ItemCallback<T & Any>() {
    override fun areItemsTheSame(oldItem: T & Any, newItem: T & Any) = oldItem == newItem
    override fun areContentsTheSame(oldItem: T & Any, newItem: T & Any) = oldItem == newItem
}

private fun cell(parent: ViewGroup) = TextView(parent.context).apply {
    gravity = Gravity.CENTER
    // 40 dp in pixels, truncated: at density 2.0 this is 80 px, and at 1.5 it is 60 px.
    minHeight = (40 * resources.displayMetrics.density).toInt()
    // RecyclerView.LayoutParams because every cell sits in a RecyclerView; the MATCH_PARENT width
    // fills its grid column.
    layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
}

/**
 * Shared by both day adapters; the casts in their bind methods rely on onCreateViewHolder always
 * returning a TextHolder.
 */
private class TextHolder(val text: TextView) : RecyclerView.ViewHolder(text)

/**
 * The day names above the month pages.
 */
class DayNameAdapter @Inject constructor() : ListAdapter<String, RecyclerView.ViewHolder>(sameItem<String>()) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = TextHolder(cell(parent))

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as TextHolder).text.text = getItem(position)
    }
}

/**
 * The month pages of the calendar pager; a tap on a day within the EPG edges picks it.
 */
class CalendarPagingAdapter @Inject constructor() :
    ListAdapter<EpgCalendarMonth, CalendarPagingAdapter.MonthHolder>(sameItem<EpgCalendarMonth>()) {
    /**
     * Defaults to a no-op. Bound cells read this field at tap time through the inner adapter, so a
     * later setOnDaySelected also reaches cells that are already bound.
     */
    private var onDaySelected: (EpgCalendarDay) -> Unit = {}

    fun setOnDaySelected(listener: (EpgCalendarDay) -> Unit) {
        onDaySelected = listener
    }

    /**
     * Each page is a nested RecyclerView in a seven-column grid; ViewPager2 requires its pages to
     * fill the pager, hence MATCH_PARENT in both directions.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = MonthHolder(RecyclerView(parent.context).apply {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        layoutManager = GridLayoutManager(parent.context, CALENDAR_COLUMNS_COUNT)
    })

    override fun onBindViewHolder(holder: MonthHolder, position: Int) {
        // A new DaysAdapter on every bind swaps a recycled page's cells for this month's.
        holder.list.adapter = DaysAdapter(getItem(position).days)
    }

    class MonthHolder(val list: RecyclerView) : RecyclerView.ViewHolder(list)

    private inner class DaysAdapter(private val days: List<EpgCalendarDay?>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * One cell per list entry, null entries included.
         */
        override fun getItemCount() = days.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = TextHolder(cell(parent))

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val text = (holder as TextHolder).text
            val day = days[position]
            // A null entry gives an empty cell; otherwise the day of the month, e.g. "7".
            text.text = day?.day?.dayOfMonth?.toString().orEmpty()
            text.isEnabled = day?.isEnabled == true
            // Disabled and null cells are dimmed to 40% opacity.
            text.alpha = if (day?.isEnabled == true) 1f else 0.4f
            // Bold marks both the selected day and today.
            text.setTypeface(null, if (day?.isSelected == true || day?.isToday == true) Typeface.BOLD else Typeface.NORMAL)
            text.isSelected = day?.isSelected == true
            // The listener is replaced on every bind, so a recycled cell never keeps an earlier
            // day's tap. The guard passes only non-null, enabled days.
            text.setOnClickListener { if (day != null && day.isEnabled) onDaySelected(day) }
        }
    }
}
