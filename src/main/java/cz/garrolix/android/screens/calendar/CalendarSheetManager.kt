/*
 * Drives a bottom-sheet month calendar for picking a day. init binds the views and sets up the
 * sheet behavior, month pager, day-name grid and arrow buttons. After that, showSheet lays the
 * sheet out for the current orientation, rebuilds the month pages around the given day and expands
 * it. currentMonthIndex is shared by the pager callback, the arrow buttons and the header, which
 * keeps them in step. A tapped day hides the sheet and is later published on selectedDayChanged,
 * while clear drops the view references and cancels pending publications.
 */
package cz.garrolix.android.screens.calendar

import android.content.res.Configuration.ORIENTATION_PORTRAIT
import android.content.res.Resources
import android.view.View
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.ConstraintSet.BOTTOM
import androidx.constraintlayout.widget.ConstraintSet.TOP
import androidx.recyclerview.widget.GridLayoutManager
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_EXPANDED
import com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_HIDDEN
import com.google.android.material.bottomsheet.BottomSheetBehavior.from
import cz.garrolix.android.R.dimen.epg_calendar_margin_bottom_landscape
import cz.garrolix.android.R.dimen.epg_calendar_margin_bottom_portrait
import cz.garrolix.android.R.dimen.epg_calendar_margin_title_landscape
import cz.garrolix.android.R.dimen.epg_calendar_margin_title_portrait
import cz.garrolix.android.R.dimen.epg_calendar_max_width_landscape
import cz.garrolix.android.R.dimen.epg_calendar_max_width_portrait
import cz.garrolix.android.common.epg.getCalendarFirstPageDate
import cz.garrolix.android.common.epg.getCalendarPageIndex
import cz.garrolix.android.common.epg.getCalendarTotalPageCount
import cz.garrolix.android.common.epg.monthsTranslations
import cz.garrolix.android.common.extensions.setGone
import cz.garrolix.android.common.extensions.setVisible
import cz.garrolix.android.common.extensions.setVisibleOrInvisible
import cz.garrolix.android.common.time.EpgEdgeInfo
import cz.garrolix.android.common.time.TimeInfo
import cz.garrolix.android.common.translations.StringProvider
import cz.garrolix.android.common.translations.dayNameTranslations
import cz.garrolix.android.databinding.BottomSheetCalendarBinding
import cz.garrolix.android.entities.adapter.moshi.Dummy
import cz.garrolix.android.entities.epg.EpgCalendarDay
import cz.garrolix.android.entities.epg.buildCalendarMonth
import cz.garrolix.android.screens.calendar.adapter.CalendarPagingAdapter
import cz.garrolix.android.screens.calendar.adapter.DayNameAdapter
import cz.garrolix.android.screens.calendar.adapter.EpgCalendarMonth
import cz.garrolix.android.ui.SheetManager
import dagger.hilt.android.scopes.ActivityScoped
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.joda.time.DateTime

/**
 * Activity-scoped, so one instance serves the whole activity, and the view references it holds
 * must be released through clear when those views go away.
 */
@ActivityScoped
class CalendarSheetManager @Inject constructor(
        private val stringProvider: StringProvider,
        private val dayNameAdapter: DayNameAdapter,
        private val calendarPagingAdapter: CalendarPagingAdapter,
        private val epgEdgeInfo: EpgEdgeInfo,
        private val timeInfo: TimeInfo
) : SheetManager {

    /**
     * Null before init and after clear; each reader either returns early or uses null-aware calls.
     */
    private var binding: BottomSheetCalendarBinding? = null
    private var calendarBottomSheet: BottomSheetBehavior<View>? = null
    private var scrim: View? = null
    /**
     * Month of page 0; getFirstDayOfMonth adds the page index in months to this date, so every
     * page index is a month offset from it.
     */
    private var firstPageDate: DateTime = Dummy.DATETIME
    /**
     * Pager page currently shown, from 0 to totalMonthsIndex, and -1 until the first
     * refreshCalendar.
     */
    private var currentMonthIndex: Int = -1
    /**
     * Index of the last page, one less than the page count, so with three months it is 2 and
     * createMonths builds pages 0, 1 and 2.
     */
    private var totalMonthsIndex: Int = -1
    private var selectedDay: DateTime = Dummy.DATETIME

    /**
     * Cancelling only its children in clear leaves this job active, so calendarScope can still
     * launch after a later init.
     */
    private val calendarJobs = SupervisorJob()
    private val calendarScope = CoroutineScope(Dispatchers.Main + calendarJobs)

    /**
     * A PublishSubject, so only subscribers attached at emission time receive the picked day.
     */
    val selectedDayChanged: Subject<DateTime> = PublishSubject.create()

    /**
     * Must run before showSheet, otherwise calendarBottomSheet stays null and showing only
     * refreshes the adapters.
     */
    fun init(binding: BottomSheetCalendarBinding, scrim: View) {
        this.binding = binding
        this.scrim = scrim

        initCalendarBottomSheet()
    }

    /**
     * A day tapped shortly before this call is never emitted, because its delayed publication is
     * cancelled here.
     */
    override fun clear() {
        calendarJobs.children.forEach { it.cancel() }
        binding = null
        scrim = null
        calendarBottomSheet = null
    }

    /**
     * selectedDay is stored before refreshCalendar so the indexes and month pages are computed
     * from the new day before the sheet expands.
     */
    fun showSheet(day: DateTime) {
        selectedDay = day
        setLayoutParams()
        refreshCalendar()

        scrim?.setVisible()
        binding?.bottomSheetEpgCalendarRoot?.setVisible()
        calendarBottomSheet?.state = STATE_EXPANDED
    }

    /**
     * The root view is not hidden here; the sheet callback sets it gone once the behavior reports
     * STATE_HIDDEN.
     */
    override fun hideSheet() {
        scrim?.setGone()
        calendarBottomSheet?.state = STATE_HIDDEN
    }

    /**
     * Publication waits 300 ms on the main dispatcher, and selectedDay changes only then, so
     * reopening the sheet within that window still shows the previous day.
     */
    internal fun onDaySelected(day: EpgCalendarDay) {
        hideSheet()
        calendarScope.launch {
            delay(300)
            selectedDay = day.day
            selectedDayChanged.onNext(selectedDay)
        }
    }

    /**
     * Indexes are computed first because the header, the month pages and the pager position all
     * read them.
     */
    private fun refreshCalendar() {
        setCalendarIndexes()
        refreshHeader()
        dayNameAdapter.submitList(getDayNames())
        calendarPagingAdapter.submitList(createMonths())
        setCurrentMonthListPosition()
    }

    private fun setCalendarIndexes() {
        setFirstPageMonth()
        setCurrentMonthIndex()
        setTotalMonthIndex()
    }

    private fun refreshHeader() {
        with(binding ?: return) {
            month.text = getTitle()
            // With totalMonthsIndex 2, page 0 shows only the next arrow and page 2 only the
            // previous one, so clicks cannot move the index past either end.
            previousMonth.setVisibleOrInvisible(currentMonthIndex > 0)
            nextMonth.setVisibleOrInvisible(currentMonthIndex < totalMonthsIndex)
        }
    }

    private fun initCalendarBottomSheet() {
        val binding = binding ?: return

        // Hideable with collapsing skipped, the sheet moves only between expanded and hidden, and
        // it starts hidden.
        calendarBottomSheet = from<View>(binding.bottomSheetEpgCalendarRoot).apply {
            isHideable = true
            skipCollapsed = true
            state = STATE_HIDDEN
        }
        calendarBottomSheet?.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                // Covers user swipes too; hideSheet then hides the scrim, and setting the state to
                // hidden again repeats the current state.
                if (newState == STATE_HIDDEN) {
                    binding.bottomSheetEpgCalendarRoot.setGone()
                    hideSheet()
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                return
            }

        })
        binding.monthList.apply {
            // Taps on any page's days come back through onDaySelected.
            calendarPagingAdapter.setOnDaySelected(::onDaySelected)
            adapter = calendarPagingAdapter
            registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                // Both swipes and setCurrentItem end here, so the index and header follow every
                // page change.
                override fun onPageSelected(position: Int) {
                    currentMonthIndex = position
                    refreshHeader()
                    super.onPageSelected(position)
                }
            })
        }
        binding.dayNamesList.apply {
            adapter = dayNameAdapter
            layoutManager = GridLayoutManager(context, CALENDAR_COLUMNS_COUNT)
        }

        // The arrow click changes the index first; the pager callback then sets the same value
        // again.
        binding.previousMonth.setOnClickListener {
            currentMonthIndex -= 1
            setCurrentMonthListPosition()
            refreshHeader()
        }

        binding.nextMonth.setOnClickListener {
            currentMonthIndex += 1
            setCurrentMonthListPosition()
            refreshHeader()
        }
    }

    private fun getTitle(): String {
        val firstDay = getFirstDayOfMonth(currentMonthIndex)
        // Joda months run from 1, so January reads entry 0 of monthsTranslations.
        val month = stringProvider.translate(monthsTranslations[firstDay.monthOfYear - 1])
        return String.format("%s  %s", month, firstDay.year)
    }

    private fun getDayNames(): List<String> {
        return dayNameTranslations.map { stringProvider.translate(it) }
    }

    private fun setFirstPageMonth() {
        firstPageDate = getCalendarFirstPageDate(epgEdgeInfo)
    }

    private fun setCurrentMonthIndex() {
        currentMonthIndex = getCalendarPageIndex(firstPageDate, selectedDay)
    }

    private fun setTotalMonthIndex() {
        // Converts the page count into the last valid page index.
        totalMonthsIndex = getCalendarTotalPageCount(epgEdgeInfo) - 1
    }

    private fun getFirstDayOfMonth(pageIndex: Int): DateTime {
        return firstPageDate.plusMonths(pageIndex)
    }

    private fun setCurrentMonthListPosition() {
        binding?.monthList?.setCurrentItem(currentMonthIndex, true)
    }

    /**
     * One page per month from 0 through totalMonthsIndex, each built with the current selectedDay,
     * so all pages are rebuilt on every showSheet.
     */
    private fun createMonths() = (0..totalMonthsIndex).map {
        EpgCalendarMonth(it, buildCalendarMonth(it, getFirstDayOfMonth(it), epgEdgeInfo, timeInfo,
                selectedDay))
    }

    /**
     * Cloning copies the root's current constraints, so only the three max widths and two margins
     * set below change.
     */
    private fun setLayoutParams() {
        val binding = binding ?: return
        val resources = binding.bottomSheetEpgCalendarRoot.context.resources
        val orientation = resources.configuration.orientation

        with(binding) {
            val cl = bottomSheetEpgCalendarRoot
            // getDimension returns pixels as a float; toInt truncates the fraction.
            val maxWidth = getMaxWidth(resources, orientation).toInt()
            val titleMarginTop = getTitleMarginTop(resources, orientation).toInt()
            val bottomMargin = getBottomMargin(resources, orientation).toInt()

            ConstraintSet().apply {
                clone(cl)

                constrainMaxWidth(monthList.id, maxWidth)
                constrainMaxWidth(dayNamesList.id, maxWidth)
                constrainMaxWidth(monthHeader.id, maxWidth)
                setMargin(monthHeader.id, TOP, titleMarginTop)
                setMargin(monthList.id, BOTTOM, bottomMargin)

                applyTo(cl)
            }
        }
    }

    /**
     * Any orientation other than portrait, including undefined, takes the landscape value; the two
     * helpers below follow the same rule.
     */
    private fun getMaxWidth(resources: Resources, orientation: Int) =
            resources.getDimension(if (orientation == ORIENTATION_PORTRAIT) epg_calendar_max_width_portrait else
                epg_calendar_max_width_landscape)

    private fun getTitleMarginTop(resources: Resources, orientation: Int) =
            resources.getDimension(if (orientation == ORIENTATION_PORTRAIT) epg_calendar_margin_title_portrait
            else epg_calendar_margin_title_landscape)

    private fun getBottomMargin(resources: Resources, orientation: Int) =
            resources.getDimension(if (orientation == ORIENTATION_PORTRAIT) epg_calendar_margin_bottom_portrait
            else epg_calendar_margin_bottom_landscape)

    companion object {
        // Seven grid columns, one per weekday name.
        const val CALENDAR_COLUMNS_COUNT = 7
    }
}
