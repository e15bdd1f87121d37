package cz.garrolix.android.common.time

import javax.inject.Inject
import org.joda.time.DateTimeZone
import org.joda.time.DateTime

class TimeUtil @Inject constructor(private val timeInfo: TimeInfo) {

    /**
     * Takes the server's time and zone (an unknown zone keeps the device's).
     */
    fun synchronizeTime(serverTime: DateTime, dateTimeZone: String?) {
        val zone = dateTimeZone?.let { runCatching { DateTimeZone.forID(it) }.getOrNull() } ?: DateTimeZone.getDefault()
        timeInfo.set(serverTime.millis - System.currentTimeMillis(), zone)
    }
}
