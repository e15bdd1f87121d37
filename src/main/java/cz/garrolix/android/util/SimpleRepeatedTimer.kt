package cz.garrolix.android.util

/**
 * The period of a repeated reminder (the mobile-data warning); the debug options shorten it.
 */
class SimpleRepeatedTimer(private val defaultIntervalMillis: Long) {
    var intervalMillis = defaultIntervalMillis
        private set

    /** Sets the short debug interval. */
    fun setInterval() {
        intervalMillis = DEBUG_INTERVAL_MILLIS
    }

    /** Goes back to the default interval. */
    fun resetInterval() {
        intervalMillis = defaultIntervalMillis
    }

    fun isIntervalSet(): Boolean = intervalMillis == DEBUG_INTERVAL_MILLIS

    companion object {
        const val DEBUG_INTERVAL_MILLIS = 10_000L
    }
}
