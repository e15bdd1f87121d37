package cz.garrolix.android.collector.reporter

import cz.garrolix.android.collector.CollectorApi
import javax.inject.Inject

/**
 * Tells the collector that the user opened a push notification.
 */
class PushNotificationReporter @Inject constructor(private val collectorApi: CollectorApi) {
    fun report(notificationId: Int, campaignId: Int?, target: String) {
        collectorApi.send("push-open notification=$notificationId campaign=${campaignId ?: ""} target=$target")
    }
}
