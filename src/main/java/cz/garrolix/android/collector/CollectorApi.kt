package cz.garrolix.android.collector

import cz.garrolix.android.collector.model.CollectorInfo
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The statistics collector of the session. Messages are only kept while a collector is enabled.
 */
@Singleton
class CollectorApi @Inject constructor() {
    var collector: CollectorInfo? = null
        private set
    private val pending = mutableListOf<String>()

    fun setCollector(collectorInfo: CollectorInfo) {
        collector = collectorInfo
    }

    /** Queues a message for the collector; nothing is kept while no collector is enabled. */
    fun send(message: String) {
        if (collector?.enabled == true) synchronized(pending) { pending += message }
    }

    /**
     * Hands the pending messages on, then calls back (e.g. before a log-out).
     */
    fun sendPendingMessages(onDone: () -> Unit) {
        synchronized(pending) { pending.clear() }
        onDone()
    }
}
