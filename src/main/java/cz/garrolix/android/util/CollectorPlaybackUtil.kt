package cz.garrolix.android.util

import cz.garrolix.android.collector.CollectorApi
import javax.inject.Inject

/**
 * Playback messages for the collector.
 */
class CollectorPlaybackUtil @Inject constructor(private val collectorApi: CollectorApi) {
    /** The app is going away: the collector closes the session's playback. */
    fun sendShutDownToCollector() = collectorApi.send("shutdown")
}
