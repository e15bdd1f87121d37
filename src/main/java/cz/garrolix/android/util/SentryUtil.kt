/*
 * Sets up Sentry crash reporting for the app and tags reported events with the user's preference
 * values. set initializes SentryAndroid with a beforeSend filter that drops cancellation events,
 * and setParams writes the preferences into the current Sentry scope as named contexts so that
 * events sent afterwards carry them.
 */
package cz.garrolix.android.util

import android.content.Context
import cz.garrolix.android.repository.preferences.Preferences
import io.sentry.Sentry
import io.sentry.SentryOptions
import io.sentry.android.core.SentryAndroid
import java.util.concurrent.CancellationException

object SentryUtil {
    fun set(context: Context) {
        SentryAndroid.init(context) { options ->
            options.beforeSend = SentryOptions.BeforeSendCallback { event, _ ->
                if (event.throwable is CancellationException) {
                    // Returning null from beforeSend discards the event, so cancellations such as
                    // cancelled coroutines are never reported as errors.
                    null
                } else {
                    event
                }
            }
        }
    }

    fun setParams(preferences: Preferences) {
        // Each call overwrites the same keys, so calling it again after preferences change
        // refreshes the values on later events.
        Sentry.configureScope { scope ->
            scope.setContexts("preferences: customization", "exampleTv")
            // The api url and api unit entries are constants; only their custom counterparts are
            // read from preferences, where orEmpty sends an empty string for null.
            scope.setContexts("preferences: api url", "https://apps.service.example/")
            scope.setContexts("preferences: custom api url", preferences.customApiUrl.orEmpty())
            scope.setContexts("preferences: api unit", "exampletv")
            scope.setContexts("preferences: custom api unit", preferences.customApiUnit.orEmpty())
            scope.setContexts("preferences: app language", preferences.getAppLang())
            scope.setContexts("preferences: audio language", preferences.getAudioLang())
            scope.setContexts("preferences: show locked channels", preferences.showUnavailableChannels)
            scope.setContexts("preferences: epg full purge needed", preferences.epgNeedsFullPurge)
            scope.setContexts("preferences: wifi stream quality", preferences.wifiStreamQuality)
            scope.setContexts("preferences: mobile data stream quality", preferences.mobileDataStreamQuality)
            scope.setContexts("preferences: chromecast stream quality", preferences.chromecastStreamQuality)
            scope.setContexts("preferences: playback on wifi only", preferences.isPlaybackOnWifiOnly)
            scope.setContexts("preferences: is debug mode enabled", preferences.isDebugModeEnabled)
            scope.setContexts("preferences: h265 enabled", preferences.isH265Enabled)
            scope.setContexts("preferences: last h265 status", preferences.lastH265.orEmpty())
            scope.setContexts("preferences: mobile data warnings", preferences.isMobileDataWarnings)
            scope.setContexts("preferences: pip enabled", preferences.isPipEnabled)
        }
    }
}
