package cz.garrolix.android.entities.timeddata

import org.joda.time.DateTime

/**
 * A raw body with the server's time of the answer (its Date header).
 */
data class TimedData(val body: String, val serverTime: DateTime?)
