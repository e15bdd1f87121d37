/*
 * Draws one guide day as absolutely placed views in a FrameLayout scrolled by a TwoDScrollView.
 * Each row holds a name cell, then one cell per programme, placed at MINUTE_WIDTH dp per minute
 * after the day's start. draw rebuilds everything from channels, dayStart, lastPlayback and the
 * PIN state, and updateChannels redraws at once. setDayStart and setLastPlayback only store values
 * for a later draw, which refreshOnNextLayout triggers from the next layout callback of content.
 * Construction draws and then scrolls to the current time.
 */
package cz.garrolix.android.ui.twodadapter

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import cz.garrolix.android.common.media.model.BroadcastPlayback
import cz.garrolix.android.common.media.model.Playback
import cz.garrolix.android.common.mvvm.SingleLiveEvent
import cz.garrolix.android.common.time.TimeInfo
import cz.garrolix.android.common.translations.StringProvider
import cz.garrolix.android.common.translations.Translation
import cz.garrolix.android.common.util.PinInfo
import cz.garrolix.android.entities.playable.PlayableFactory
import cz.garrolix.android.entities.playbase.Channel
import cz.garrolix.android.entities.playbase.Program
import cz.garrolix.android.mobile.core.containers.ServerDataContainer
import cz.garrolix.android.mobile.core.util.MainRxBus
import cz.garrolix.android.ui.twodadapter.widget.TwoDScrollView
import org.joda.time.DateTime
import org.joda.time.Minutes

/**
 * The guide grid of one day: a row per channel (its name, then its programmes of the day from the
 * programme guide, placed by time) and a line at the current time. A tap on a programme posts it
 * to openEpgEvent.
 */
class EPGAdapter<T : Channel>(
    private val mainRxBus: MainRxBus,
    private val openEpgEvent: SingleLiveEvent.Data<Program>,
    private val scrollView: TwoDScrollView,
    private val content: FrameLayout,
    private val context: Context,
    private val playableFactory: PlayableFactory,
    private val pinInfo: PinInfo,
    private var dayStart: DateTime,
    channels: List<T>,
    private var lastPlayback: Playback?,
    private val timeInfo: TimeInfo,
    private val stringProvider: StringProvider
) {
    /**
     * Held as plain Channel so updateChannels can take any channel list.
     */
    private var channels: List<Channel> = channels
    private var verticalLine: View? = null
    /**
     * Set by refreshOnNextLayout and reset by the listener, so each request causes one redraw.
     */
    private var redrawOnLayout = false
    /**
     * Multiplied in px to turn the dp sizes below into pixels.
     */
    private val density = context.resources.displayMetrics.density

    init {
        content.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            if (redrawOnLayout) {
                redrawOnLayout = false
                // Posted, so the views are replaced after the current layout pass instead of
                // during it.
                content.post { draw() }
            }
        }
        draw()
        scrollToNow()
    }

    fun setLastPlayback(playback: Playback?) {
        lastPlayback = playback
    }

    fun setDayStart(day: DateTime) {
        // Moved to midnight so offsets count from the day's start; nothing is redrawn here.
        dayStart = day.withTimeAtStartOfDay()
    }

    fun updateChannels(channels: List<Channel>) {
        this.channels = channels
        draw()
    }

    fun removeVerticalLine() {
        verticalLine?.let { content.removeView(it) }
        verticalLine = null
    }

    fun refreshOnNextLayout() {
        redrawOnLayout = true
        content.requestLayout()
    }

    private fun draw() {
        // removeAllViews also drops the old time line, so the reference is cleared with it.
        content.removeAllViews()
        verticalLine = null
        // Only a broadcast playback marks a channel, and that channel's name turns bold.
        val activeChannelId = ((lastPlayback as? BroadcastPlayback)?.playable)?.channel?.id
        val dayEnd = dayStart.plusDays(1)
        channels.forEachIndexed { row, channel ->
            val top = row * ROW_HEIGHT
            cell(channel.name, 0, top, CHANNEL_WIDTH).apply {
                if (channel.id == activeChannelId) setTypeface(null, Typeface.BOLD)
            }
            // Cells of a PIN channel keep their place and click but show the parental-PIN title
            // until the PIN is unlocked.
            val locked = channel.locked == Channel.Locked.PIN && !pinInfo.isPinUnlocked
            dayPrograms(channel, dayEnd).forEach { program ->
                val start = maxOf(program.startTime, dayStart)
                val end = minOf(program.endTime, dayEnd)
                val text = if (locked) stringProvider.translate(Translation.YOU_HAVE_TO_ENTER_PARENTAL_PIN_TITLE)
                else "${program.startTime.toString("HH:mm")} ${program.title.orEmpty()}"
                // Left edge, e.g. a programme at 10:15 sits at 96 + 615·4 = 2556 dp.
                cell(text, CHANNEL_WIDTH + minutes(dayStart, start), top, minutes(start, end)).apply {
                    tag = program.eventId
                    setOnClickListener { openEpgEvent.call(program) }
                }
            }
        }
        val now = timeInfo.now
        // The line is drawn only when now lies in [dayStart, dayEnd).
        if (!now.isBefore(dayStart) && now.isBefore(dayEnd)) {
            verticalLine = View(context).apply { setBackgroundColor(Color.RED) }.also {
                // 2 dp wide and as tall as all rows together, e.g. 560 dp for 10 channels.
                content.addView(it, layoutParams(CHANNEL_WIDTH + minutes(dayStart, now), 0, 2, channels.size * ROW_HEIGHT))
            }
        }
    }

    /**
     * The channel's programmes of the day, walked from the day's start through the guide.
     */
    private fun dayPrograms(channel: Channel, dayEnd: DateTime): List<Program> {
        // The shared guide is read on each call, so every draw uses its current content.
        val guide = ServerDataContainer.getProgramGuide()
        val programs = mutableListOf<Program>()
        var time = dayStart
        while (time.isBefore(dayEnd)) {
            val program = guide.getCurrentProgramOnChannel(channel, time)
            if (program == null) {
                // A gap is probed in 5-minute steps. For example, a gap to 00:12 is probed at
                // 00:00, 00:05 and 00:10, and then 00:15 finds the programme that began at 00:12.
                time = time.plusMinutes(GAP_STEP_MINUTES)
            } else {
                programs.add(program)
                // The first programme may have started the day before, and its end moves the walk
                // on.
                time = program.endTime
            }
        }
        return programs
    }

    private fun scrollToNow() {
        val now = timeInfo.now
        if (!now.isBefore(dayStart) && now.isBefore(dayStart.plusDays(1))) {
            // x is the line's offset less 60 dp, so the line shows 156 dp from the left (96
            // channel column plus 60). Before 00:15 the negative x is clamped to 0 by
            // TwoDScrollView.scrollTo.
            scrollView.post { scrollView.scrollTo(px(minutes(dayStart, now) - HOUR_WIDTH_MINUTES), 0) }
        }
    }

    /**
     * Returns dp, not minutes: whole minutes times MINUTE_WIDTH, e.g. 90 minutes give 360.
     */
    private fun minutes(from: DateTime, to: DateTime) = Minutes.minutesBetween(from, to).minutes * MINUTE_WIDTH

    private fun cell(text: String, left: Int, top: Int, width: Int) = TextView(context).apply {
        this.text = text
        setTextColor(Color.WHITE)
        gravity = Gravity.CENTER_VERTICAL
        maxLines = 2
        ellipsize = TextUtils.TruncateAt.END
        setPadding(px(4), 0, px(4), 0)
        setBackgroundColor(CELL_COLOR)
        // One dp less in each direction leaves a 1 dp gap between neighbouring cells.
        content.addView(this, layoutParams(left, top, width - 1, ROW_HEIGHT - 1))
    }

    private fun layoutParams(left: Int, top: Int, width: Int, height: Int) =
        FrameLayout.LayoutParams(px(width), px(height)).apply {
            leftMargin = px(left)
            topMargin = px(top)
        }

    /**
     * Truncates, e.g. 4 dp at density 2.75 give 11 px.
     */
    private fun px(dp: Int) = (dp * density).toInt()

    private companion object {
        // At 4 dp per minute an hour is 240 dp and a whole day 5760 dp, plus the channel column.
        const val CHANNEL_WIDTH = 96
        const val ROW_HEIGHT = 56
        const val MINUTE_WIDTH = 4
        const val HOUR_WIDTH_MINUTES = 60
        const val GAP_STEP_MINUTES = 5
        const val CELL_COLOR = 0xFF263238.toInt()
    }
}
