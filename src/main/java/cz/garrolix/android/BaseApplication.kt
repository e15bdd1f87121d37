/*
 * Starts the application: Hilt injects the fields before onCreate runs, and onCreate then sets up
 * logging, Sentry and the crash handler. Debug logging is planted in debug builds, or when the
 * stored preference asks for it. The crash handler keeps the default handler it replaces. It
 * passes each uncaught exception on to that handler after logging it, reporting it to Sentry and
 * flagging the crash in the collector preferences.
 */
package cz.garrolix.android

import android.app.Application
import cz.garrolix.android.collector.CollectorApi
import cz.garrolix.android.collector.util.DeviceReportSensor
import cz.garrolix.android.common.ui.BlurUtil
import cz.garrolix.android.mobile.core.entity.SessionData
import cz.garrolix.android.repository.preferences.Preferences
import cz.garrolix.android.util.SentryUtil
import dagger.hilt.android.HiltAndroidApp
import cz.garrolix.android.preferences.CollectorPreferences
import io.sentry.Sentry
import javax.inject.Inject
import timber.log.Timber

@HiltAndroidApp(Application::class)
class BaseApplication : Hilt_BaseApplication() {
    @Inject lateinit var sessionData: SessionData
    @Inject lateinit var crashHandler: CrashHandler
    @Inject lateinit var preferences: Preferences
    @Inject lateinit var collectorApi: CollectorApi
    @Inject lateinit var deviceReportSensor: DeviceReportSensor
    @Inject lateinit var blurUtil: BlurUtil

    override fun onCreate() {
        super.onCreate()
        // Trees are only planted here, so Timber calls made before this line are not logged.
        if (BuildConfig.DEBUG || preferences.debugLogs) Timber.plant(Timber.DebugTree())
        SentryUtil.set(this)
        crashHandler.install()
    }

    /**
     * Reports an uncaught exception, then hands it on to the handler that was there before.
     */
    class CrashHandler @Inject constructor(private val collectorPreferences: CollectorPreferences) : Thread.UncaughtExceptionHandler {
        private var previous: Thread.UncaughtExceptionHandler? = null

        fun install() {
            // The current default is kept before it is replaced, so the handler that was there
            // before still runs after the report.
            previous = Thread.getDefaultUncaughtExceptionHandler()
            Thread.setDefaultUncaughtExceptionHandler(this)
        }

        override fun uncaughtException(thread: Thread, throwable: Throwable) {
            Timber.e(throwable, "Uncaught exception")
            Sentry.captureException(throwable)
            // The next start offers to send a crash report.
            collectorPreferences.setCrash(true)
            // Handing on last means the report and the crash flag are written before the previous
            // handler runs.
            previous?.uncaughtException(thread, throwable)
        }
    }
}
