package cz.garrolix.android.util

import android.app.AlarmManager
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.preference.PreferenceManager
import cz.garrolix.android.R
import cz.garrolix.android.ScheduleWatchingReceiver
import cz.garrolix.android.activity.EntryActivity
import cz.garrolix.android.activity.MainActivity
import cz.garrolix.android.common.time.TimeInfo
import cz.garrolix.android.common.translations.StringProvider
import cz.garrolix.android.common.translations.Translation
import cz.garrolix.android.common.translations.tr
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

class NotificationUtils @Inject constructor(
    @ApplicationContext private val appContext: Context,
    private val timeInfo: TimeInfo,
    private val stringProvider: StringProvider
) {
    private companion object {
        private const val SCHEDULED_NOTIFICATIONS = "SCHEDULED_NOTIFICATIONS"
        private const val AUDIO_SERVICE_CHANNEL_ID = "tv.intergo.mobile.audio_service_id"
        private const val AUDIO_NOTIFICATION = "audioNotification"
        private const val EXTRAS_PROGRAM_ID = "EXTRAS_PROGRAM_ID"
        private const val EXTRAS_PROGRAM_TITLE = "EXTRAS_PROGRAM_TITLE"
        private const val EXTRAS_PROGRAM_IMAGE_URL = "EXTRAS_PROGRAM_IMAGE_URL"
        private const val EXTRAS_CONTENT_TEXT = "EXTRAS_CONTENT_TEXT"
    }

    /**
     * Records the event id in preferences and sets an exact wake-up alarm for it.
     */
    fun createScheduledNotification(eventId: String, eventStartTimeMillis: Long, eventTitle: String?, imageUrl: String?) {
        PreferenceManager.getDefaultSharedPreferences(appContext).also {
            // A copy is stored, as the set returned by SharedPreferences must not be modified
            val set = it.getStringSet(SCHEDULED_NOTIFICATIONS, mutableSetOf())?.toMutableSet()
            // Being a set, scheduling the same event twice stores its id once.
            set?.add(eventId)
            it.edit().putStringSet(SCHEDULED_NOTIFICATIONS, set).apply()
        }

        // For example, with server now 10:00 and event start 10:30, the alarm fires 30 minutes
        // from the device's current time, whatever the device clock shows.
        val am = appContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // Event start is in server time, the alarm is set relative to the device clock
        am.setExact(
            AlarmManager.RTC_WAKEUP,
            System.currentTimeMillis() + (eventStartTimeMillis - timeInfo.getNow().millis),
            preparePendingIntent(eventId, eventTitle, imageUrl)
        )
    }

    fun cancelScheduledAlarm(eventId: String, eventTitle: String?, imageUrl: String?) {
        val am = appContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // Matching uses the request code (hash of the id) and the intent's component, not its
        // extras. Title and image only rebuild an equal intent.
        am.cancel(preparePendingIntent(eventId, eventTitle, imageUrl))
        eraseScheduledNotification(eventId)
    }

    fun eraseScheduledNotification(eventId: String) {
        PreferenceManager.getDefaultSharedPreferences(appContext).also {
            val set = it.getStringSet(SCHEDULED_NOTIFICATIONS, mutableSetOf())?.toMutableSet()
            set?.remove(eventId)
            it.edit().putStringSet(SCHEDULED_NOTIFICATIONS, set).apply()
        }
    }

    /**
     * A missing preference set yields false.
     */
    fun isNotificationScheduled(eventId: String): Boolean = PreferenceManager.getDefaultSharedPreferences(appContext)
        .getStringSet(SCHEDULED_NOTIFICATIONS, mutableSetOf())?.contains(eventId) == true

    fun createChannels() {
        createBackgroundAudioChannel()
        createScheduledChannel()
        createPushChannel()
    }

    /**
     * Channels exist only from Android O. Earlier versions get an empty string instead.
     */
    fun createBackgroundAudioChannel() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        createNotificationChannel(
            appContext,
            AUDIO_SERVICE_CHANNEL_ID,
            stringProvider.tr(Translation.BACKGROUND_AUDIO_PLAYBACK_NOTIFICATION_CHANNEL),
            NotificationManager.IMPORTANCE_LOW
        )
    } else {
        ""
    }

    fun createScheduledChannel() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        createNotificationChannel(
            appContext,
            appContext.getString(R.string.schedule_notification_channel_id),
            stringProvider.tr(Translation.SCHEDULED_EVENT_NOTIFICATION_CHANNEL),
            NotificationManager.IMPORTANCE_DEFAULT
        )
    } else {
        ""
    }

    fun createPushChannel() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        createNotificationChannel(
            appContext,
            appContext.getString(R.string.push_notification_channel_id),
            stringProvider.tr(Translation.PUSH_NOTIFICATION_CHANNEL),
            NotificationManager.IMPORTANCE_DEFAULT
        )
    } else {
        ""
    }

    fun createAudioPendingIntent(context: Context) =
        Intent(context, MainActivity::class.java)
            .also { it.putExtra(AUDIO_NOTIFICATION, true) }
            .let { createPendingIntent(context, it) }

    fun createPushPendingIntent(context: Context, data: Map<String, String>) =
        Intent(context, EntryActivity::class.java)
            .also { intent -> data.forEach { (key, value) -> intent.putExtra(key, value) } }
            .let { createPendingIntent(context, it) }

    private fun createPendingIntent(context: Context, intent: Intent) =
        PendingIntent.getActivity(
            context,
            0,
            intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

    private fun preparePendingIntent(eventId: String, eventTitle: String?, imageUrl: String?): PendingIntent {
        // The request code keeps one alarm per event id. Rescheduling the same id replaces its
        // alarm and extras, and ids with equal hashes would share one alarm.
        val eventIdInt = eventId.hashCode()

        return Intent(appContext, ScheduleWatchingReceiver::class.java)
            .putExtra(EXTRAS_PROGRAM_ID, eventId)
            .putExtra(EXTRAS_PROGRAM_TITLE, eventTitle ?: "")
            .putExtra(EXTRAS_PROGRAM_IMAGE_URL, imageUrl ?: "")
            .putExtra(EXTRAS_CONTENT_TEXT, stringProvider.tr(Translation.JUST_STARTING))
            .let { PendingIntent.getBroadcast(appContext, eventIdInt, it, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT) }
    }

}
