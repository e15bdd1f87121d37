/*
 * Notification helpers covering permission checks, permission-result launchers, channel creation
 * and event-start reminders set through AlarmManager. The permission checks count as granted any
 * version without that runtime permission: below Android 13 for notifications and below Android 12
 * for exact alarms. NotificationUtils keeps scheduled event ids as a string set in default shared
 * preferences, next to an exact RTC_WAKEUP alarm that broadcasts to ScheduleWatchingReceiver, so
 * isNotificationScheduled reads preferences alone. cancelScheduledAlarm rebuilds the same
 * PendingIntent to cancel the alarm, then drops the id from the set.
 */
package cz.garrolix.android.util

import android.app.Activity
import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.preference.PreferenceManager
import android.widget.Toast
import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import cz.garrolix.android.R
import cz.garrolix.android.ScheduleWatchingReceiver
import cz.garrolix.android.activity.EntryActivity
import cz.garrolix.android.activity.MainActivity
import cz.garrolix.android.common.time.TimeInfo
import cz.garrolix.android.common.translations.StringProvider
import cz.garrolix.android.common.translations.Translation
import cz.garrolix.android.common.translations.tr
import cz.garrolix.android.mobile.core.util.MainRxBus
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

/**
 * Same string as AUDIO_SERVICE_CHANNEL_ID in NotificationUtils, so notifications posted with this
 * id go to the channel createBackgroundAudioChannel makes.
 */
const val NOTIFICATION_CHANNEL_AUDIO_ID = "tv.intergo.mobile.audio_service_id"

const val NOTIFICATION_ID_AUDIO = 110
/**
 * Same key as the extra that createAudioPendingIntent sets to true.
 */
const val NOTIFICATION_INTENT_EXTRA_KEY = "audioNotification"
/**
 * Before Android 13 there is no runtime notification permission, so the result is true without
 * asking NotificationManagerCompat.
 */
fun Context.isNotificationPermissionEnabled() = (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) || NotificationManagerCompat.from(this).areNotificationsEnabled()

// Exact alarms need no special permission before Android 12
fun Context.isExactAlarmPermissionEnabled() = (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) || ContextCompat.getSystemService(this, AlarmManager::class.java)?.canScheduleExactAlarms() ?: false

/**
 * Both checks must pass; on Android 12 only the exact-alarm check can fail, and on 13+ either can.
 */
fun Context.isPlannedNotificationPermissionsEnabled() = isNotificationPermissionEnabled() && isExactAlarmPermissionEnabled()

/**
 * Builds a launcher through registerForActivityResult, so like any AndroidX result registration it
 * must run before the caller reaches STARTED.
 */
fun ActivityResultCaller.registerDefaultPermissionResult(mainRxBus: MainRxBus, stringProvider: StringProvider, activity: Activity) =
    this.getNotificationPermissionResult(
        onGranted = { mainRxBus.anyPermissionStatusChanged.post() },
        fallbackMessage = stringProvider.tr(Translation.NO_NOTIFICATION_PERMISSIONS),
        activity = activity
    )

/**
 * Returns the id it was given, so a call can stand in for the channel id; NotificationChannel
 * needs API 26, which is why the NotificationUtils callers check the version first.
 */
fun Context.createNotificationChannel(
    id: String,
    name: String,
    importance: Int
): String {
    val notificationManagerCompat = NotificationManagerCompat.from(this)

    NotificationChannel(id, name, importance).apply {
        notificationManagerCompat.createNotificationChannel(this)
    }

    return id
}

fun createBaseNotificationBuilder(
    context: Context,
    notificationChannelId: String
): NotificationCompat.Builder = NotificationCompat.Builder(context, notificationChannelId)
    .setSmallIcon(R.drawable.ic_notification)

fun ActivityResultCaller.getNotificationPermissionResult(
    onGranted: () -> Unit,
    fallbackMessage: String,
    activity: Activity
): ActivityResultLauncher<String> {
    return this.registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { permission ->
        if (permission) {
            onGranted()
        }
        // A denial shows the toast only when the system would not show a rationale, such as after
        // a lasting refusal; a denial that still allows a rationale stays silent.
        if (!permission && !ActivityCompat.shouldShowRequestPermissionRationale(
                activity,
                android.Manifest.permission.POST_NOTIFICATIONS
            )
        ) {
            Toast.makeText(activity, fallbackMessage, Toast.LENGTH_LONG).show()
        }
    }
}

/**
 * Runs onGranted when notifications and exact alarms are allowed; otherwise keeps the request
 * pending (onPending) and asks for the notification permission.
 */
fun Fragment.requestNotificationPermissionIfNeeded(
    onGranted: () -> Unit,
    onPending: () -> Unit,
    launcher: ActivityResultLauncher<String>
) {
    if (requireContext().isPlannedNotificationPermissionsEnabled()) {
        onGranted()
    } else {
        onPending()
        // Only POST_NOTIFICATIONS is requested, even when exact-alarm access is what made the
        // check fail.
        launcher.launch(android.Manifest.permission.POST_NOTIFICATIONS)
    }
}

fun Context.showNotification(id: Int, notification: Notification) =
    NotificationManagerCompat.from(this).notify(id, notification)

/**
 * Every preference, alarm and channel call goes through the injected application context; the
 * pending-intent builders take their own context instead.
 */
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

    fun createScheduledNotification(eventId: String, eventStartTimeMillis: Long, eventTitle: String?, imageUrl: String?) {
        PreferenceManager.getDefaultSharedPreferences(appContext).also {
            // A copy is stored, as the set returned by SharedPreferences must not be modified
            val set = it.getStringSet(SCHEDULED_NOTIFICATIONS, mutableSetOf())?.toMutableSet()
            // Adding an id already in the set leaves it unchanged, so scheduling the same event
            // twice keeps one entry.
            set?.add(eventId)
            it.edit().putStringSet(SCHEDULED_NOTIFICATIONS, set).apply()
        }

        // Worked example: server now 1_000_000, event start 1_060_000 and device clock 2_000_000
        // give an alarm at 2_060_000, which is 60 seconds ahead whatever the clock skew.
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
        // The match uses the request code and the receiver component; PendingIntent matching
        // ignores extras, so the title and image passed here need not equal the scheduled ones.
        am.cancel(preparePendingIntent(eventId, eventTitle, imageUrl))
        eraseScheduledNotification(eventId)
    }

    fun eraseScheduledNotification(eventId: String) {
        PreferenceManager.getDefaultSharedPreferences(appContext).also {
            // Removing an id that is not present changes nothing, but the set is still written
            // back.
            val set = it.getStringSet(SCHEDULED_NOTIFICATIONS, mutableSetOf())?.toMutableSet()
            set?.remove(eventId)
            it.edit().putStringSet(SCHEDULED_NOTIFICATIONS, set).apply()
        }
    }

    // The == true turns a null set into false.
    fun isNotificationScheduled(eventId: String): Boolean = PreferenceManager.getDefaultSharedPreferences(appContext)
        .getStringSet(SCHEDULED_NOTIFICATIONS, mutableSetOf())?.contains(eventId) == true

    fun createChannels() {
        createBackgroundAudioChannel()
        createScheduledChannel()
        createPushChannel()
    }

    // Returns the channel id on Android 8+ and an empty string below it, where channels do not
    // exist.
    fun createBackgroundAudioChannel() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        appContext.createNotificationChannel(
            AUDIO_SERVICE_CHANNEL_ID,
            stringProvider.tr(Translation.BACKGROUND_AUDIO_PLAYBACK_NOTIFICATION_CHANNEL),
            NotificationManager.IMPORTANCE_LOW
        )
    } else {
        ""
    }

    // The channel id comes from a string resource, so notifications built elsewhere can use the
    // same resource to target it.
    fun createScheduledChannel() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        appContext.createNotificationChannel(
            appContext.getString(R.string.schedule_notification_channel_id),
            stringProvider.tr(Translation.SCHEDULED_EVENT_NOTIFICATION_CHANNEL),
            NotificationManager.IMPORTANCE_DEFAULT
        )
    } else {
        ""
    }

    fun createPushChannel() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        appContext.createNotificationChannel(
            appContext.getString(R.string.push_notification_channel_id),
            stringProvider.tr(Translation.PUSH_NOTIFICATION_CHANNEL),
            NotificationManager.IMPORTANCE_DEFAULT
        )
    } else {
        ""
    }

    // Uses request code 0, so every audio PendingIntent is the same one, and FLAG_UPDATE_CURRENT
    // replaces its extras each time.
    fun createAudioPendingIntent(context: Context) =
        Intent(context, MainActivity::class.java)
            .also { it.putExtra(AUDIO_NOTIFICATION, true) }
            .let { createPendingIntent(context, it) }

    /**
     * Each push's data gets its own request code, so an older push keeps its own extras.
     */
    fun createPushPendingIntent(context: Context, data: Map<String, String>) =
        Intent(context, EntryActivity::class.java)
            .also { intent -> data.forEach { (key, value) -> intent.putExtra(key, value) } }
            .let { createPendingIntent(context, it, data.hashCode()) }

    // Android 12+ requires an explicit mutability flag; FLAG_UPDATE_CURRENT makes a matching
    // PendingIntent take the newest intent's extras.
    private fun createPendingIntent(context: Context, intent: Intent, requestCode: Int = 0) =
        PendingIntent.getActivity(
            context,
            requestCode,
            intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

    private fun preparePendingIntent(eventId: String, eventTitle: String?, imageUrl: String?): PendingIntent {
        // The request code is the id's hash, so events with different hashes get separate alarms;
        // two ids with equal hashes share one PendingIntent, and the later call's extras replace
        // the earlier ones.
        val eventIdInt = eventId.hashCode()

        return Intent(appContext, ScheduleWatchingReceiver::class.java)
            .putExtra(EXTRAS_PROGRAM_ID, eventId)
            .putExtra(EXTRAS_PROGRAM_TITLE, eventTitle ?: "")
            .putExtra(EXTRAS_PROGRAM_IMAGE_URL, imageUrl ?: "")
            .putExtra(EXTRAS_CONTENT_TEXT, stringProvider.tr(Translation.JUST_STARTING))
            .let { PendingIntent.getBroadcast(appContext, eventIdInt, it, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT) }
    }

}
