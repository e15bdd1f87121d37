package cz.garrolix.android.common.time

import javax.inject.Inject
import org.joda.time.DateTime

/**
 * The first and last day the programme guide may show: a week back and a week ahead of today.
 */
class EpgEdgeInfo @Inject constructor(private val timeInfo: TimeInfo) {
    val leftEdge: DateTime get() = timeInfo.now.withTimeAtStartOfDay().minusDays(DAYS)
    val rightEdge: DateTime get() = timeInfo.now.withTimeAtStartOfDay().plusDays(DAYS)

    private companion object {
        const val DAYS = 7
    }
}
