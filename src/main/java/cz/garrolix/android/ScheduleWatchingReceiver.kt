/*
 * Turns the broadcast of a scheduled programme reminder into a notification. The programme id from
 * the extras keys both the pending intent and the notification, and the title and text come
 * straight from the extras. The channel comes from NotificationUtils, with the string resource as
 * the fallback when it returns an empty id.
 */
package cz.garrolix.android

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import cz.garrolix.android.util.NotificationUtils
import cz.garrolix.android.util.createBaseNotificationBuilder
import cz.garrolix.android.util.showNotification
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/**
 * The alarm NotificationUtils.createScheduledNotification sets fires here at the programme start:
 * it posts the "just starting" reminder (a tap opens the app) and forgets the scheduled id.
 */
@AndroidEntryPoint(BroadcastReceiver::class)
class ScheduleWatchingReceiver : Hilt_ScheduleWatchingReceiver() {

    @Inject
    lateinit var notificationUtils: NotificationUtils

    override fun onReceive(context: Context, intent: Intent) {
        super.onReceive(context, intent)
        // Without a programme id, nothing is posted or erased.
        val eventId = intent.getStringExtra("EXTRAS_PROGRAM_ID") ?: return
        val open = context.packageManager.getLaunchIntentForPackage(context.packageName)?.let {
            // The id's hash as the request code keeps one pending intent per programme, and
            // FLAG_UPDATE_CURRENT refreshes the extras of an earlier one with the same code.
            PendingIntent.getActivity(context, eventId.hashCode(), it, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
        }
        val notification = createBaseNotificationBuilder(context, notificationUtils.createScheduledChannel().ifEmpty { context.getString(R.string.schedule_notification_channel_id) })
            .setContentTitle(intent.getStringExtra("EXTRAS_PROGRAM_TITLE"))
            .setContentText(intent.getStringExtra("EXTRAS_CONTENT_TEXT"))
            .setContentIntent(open)
            .setAutoCancel(true)
            .build()
        // The same hash as the notification id means a second alarm for one programme replaces its
        // notification instead of adding another.
        context.showNotification(eventId.hashCode(), notification)
        notificationUtils.eraseScheduledNotification(eventId)
    }
}
