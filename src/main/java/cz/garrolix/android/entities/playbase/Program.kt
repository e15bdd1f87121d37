package cz.garrolix.android.entities.playbase

import org.joda.time.DateTime
import org.joda.time.Duration

/**
 * A programme of the guide. eventId is "<channel>:<number>"; the content id that detail screens
 * open is the eventId. A programme known only by its id has no times (the epoch).
 */
open class Program(
    val eventId: String? = null,
    val channelId: String? = null,
    val title: String? = null,
    val description: String? = null,
    val startTime: DateTime = DateTime(0),
    val endTime: DateTime = DateTime(0),
    val poster: String? = null,
    val mdbTitleId: Long? = null
) {
    val duration: Duration
        get() = Duration(startTime, endTime)

    fun getContentId(): String = eventId.orEmpty()
}

/**
 * A programme known only by its id, e.g. from a link or a push message; a link is
 * "<scheme>://.../<eventId>".
 */
class IpProgram(id: String?, channelId: String? = null) : Program(eventId = id, channelId = channelId) {
    constructor(link: String) : this(link.substringAfterLast('/'), link.substringAfterLast('/').substringBefore(':'))
}

/**
 * A stream back in time; within freeSeekSeconds of its start the position can be moved freely.
 */
data class TimeShift(val url: String, val freeSeekSeconds: Int = 0)
