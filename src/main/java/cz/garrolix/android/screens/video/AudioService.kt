/*
 * Runs as a foreground media-playback service that callers drive only through start and stop in
 * the companion. Each start command rebuilds the ongoing notification from the current playable's
 * title and enters the foreground. It then subscribes again to the bus, so that a playback
 * becoming absent or completing calls stopSelf. All subscriptions sit in one CompositeDisposable,
 * which is cleared on every start and on destroy.
 */
package cz.garrolix.android.screens.video

import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.IBinder
import androidx.core.app.ServiceCompat
import androidx.core.content.ContextCompat
import cz.garrolix.android.common.media.controller.MediaController
import cz.garrolix.android.common.translations.StringProvider
import cz.garrolix.android.common.translations.Translation
import cz.garrolix.android.common.translations.tr
import cz.garrolix.android.mobile.core.util.MainRxBus
import cz.garrolix.android.util.NOTIFICATION_ID_AUDIO
import cz.garrolix.android.util.NotificationUtils
import cz.garrolix.android.util.createBaseNotificationBuilder
import dagger.hilt.android.AndroidEntryPoint
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

/**
 * Keeps the current playback's sound going while the app is in the background: a foreground
 * service whose notification, on the background-audio channel, opens the app again. It stops
 * itself when the playback stops or ends.
 */
@AndroidEntryPoint(Service::class)
class AudioService : Hilt_AudioService() {
    @Inject lateinit var mediaController: MediaController
    @Inject lateinit var mainRxBus: MainRxBus
    @Inject lateinit var stringProvider: StringProvider
    @Inject lateinit var notificationUtils: NotificationUtils

    private val disposables = CompositeDisposable()

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // The notification is built and posted first. A service started with
        // startForegroundService must call startForeground soon after it starts. The title is null
        // when there is no playback.
        val notification = createBaseNotificationBuilder(this, notificationUtils.createBackgroundAudioChannel())
            .setContentTitle(mediaController.playback?.playable?.title)
            .setContentText(stringProvider.tr(Translation.PLAYBACK))
            .setContentIntent(notificationUtils.createAudioPendingIntent(this))
            .setOngoing(true)
            .build()
        ServiceCompat.startForeground(this, NOTIFICATION_ID_AUDIO, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK)
        // Clearing first stops repeated start commands from stacking listeners, so each start
        // leaves exactly one pair.
        disposables.clear()
        // The event carries an optional; an empty one means the playback went away.
        disposables.add(mainRxBus.playbackChangedEvent.subscribe { if (!it.isPresent) stopSelf() })
        disposables.add(mainRxBus.playbackCompletedEvent.subscribe { stopSelf() })
        // If the system kills the process, the service is not recreated until something starts it
        // again.
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        disposables.clear()
        super.onDestroy()
    }

    companion object {
        /**
         * onStartCommand then calls startForeground, as a service started this way must.
         */
        fun start(context: Context) = ContextCompat.startForegroundService(context, Intent(context, AudioService::class.java))

        /**
         * Stopping a service that isn't running has no effect.
         */
        fun stop(context: Context) = context.stopService(Intent(context, AudioService::class.java))
    }
}
