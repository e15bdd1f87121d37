package cz.garrolix.android.util

import android.app.Activity
import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationChannel
import android.content.Context
import android.os.Build
import android.widget.Toast
import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import cz.garrolix.android.R
import cz.garrolix.android.common.translations.StringProvider
import cz.garrolix.android.common.translations.Translation
import cz.garrolix.android.common.translations.tr
import cz.garrolix.android.mobile.core.util.MainRxBus

const val NOTIFICATION_CHANNEL_AUDIO_ID = "tv.intergo.mobile.audio_service_id"

const val NOTIFICATION_ID_AUDIO = 110
const val NOTIFICATION_INTENT_EXTRA_KEY = "audioNotification"
private const val SCHEDULED_NOTIFICATIONS = "SCHEDULED_NOTIFICATIONS"

/**
 * Notifications need a runtime grant only from Android 13, so older versions always count as
 * allowed.
 */
fun Context.isNotificationPermissionEnabled() = (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) || NotificationManagerCompat.from(this).areNotificationsEnabled()

// Exact alarms need no special permission before Android 12
fun Context.isExactAlarmPermissionEnabled() = (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) || ContextCompat.getSystemService(this, AlarmManager::class.java)?.canScheduleExactAlarms() ?: false

/**
 * Planned notifications need both the right to post and exact alarms to fire on time.
 */
fun Context.isPlannedNotificationPermissionsEnabled() = isNotificationPermissionEnabled() && isExactAlarmPermissionEnabled()

/**
 * Registers an activity result launcher, so call it while the caller is being set up, before it is
 * started. A grant posts a permission status change on the bus.
 */
fun ActivityResultCaller.registerDefaultPermissionResult(mainRxBus: MainRxBus, stringProvider: StringProvider, activity: Activity) =
    this.getNotificationPermissionResult(
        onGranted = { mainRxBus.anyPermissionStatusChanged.post() },
        fallbackMessage = stringProvider.tr(Translation.NO_NOTIFICATION_PERMISSIONS),
        activity = activity
    )

/**
 * Creating a channel whose id already exists does not add a second channel. The id is returned so
 * it can go straight to the builder.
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

/**
 * A notification without a small icon is rejected when posted, so every builder starts with one.
 */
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
        // After a denial, a false rationale means the system will not show the prompt again, so
        // the message is the only hint left.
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
 * Posting again with the same id replaces the shown notification.
 */
fun Context.showNotification(id: Int, notification: Notification) =
    NotificationManagerCompat.from(this).notify(id, notification)
