/*
 * Builds a debug settings list from preferences and a few injected services, and writes each user
 * change back. loadOptions rebuilds every group on a background dispatcher and publishes it
 * through the inherited options holder. refreshSingleOptions routes a change by its key string,
 * applies it, then always calls loadOptions so the rows show the new state. The ids given to rows
 * in the getters must match the branches in refreshSingleOptions, or a row's change is silently
 * ignored. Results reach the screen as text through the inherited messageEvent.
 */
package cz.garrolix.android.screens.debug

import androidx.lifecycle.viewModelScope
import cz.garrolix.android.base.BaseOptionsViewModel
import cz.garrolix.android.common.translations.StringProvider
import cz.garrolix.android.common.translations.Translation
import cz.garrolix.android.common.translations.tr
import cz.garrolix.android.mobile.core.util.MainRxBus
import cz.garrolix.android.mobile.core.util.RestartWrapper
import cz.garrolix.android.repository.UserRepository
import cz.garrolix.android.repository.preferences.PrefKey
import cz.garrolix.android.repository.preferences.Preferences
import cz.garrolix.android.screens.settings.data.OptionWrapper
import cz.garrolix.android.util.GeneralUtil
import cz.garrolix.android.util.SimpleRepeatedTimer
import cz.garrolix.android.utils.netinfo.NetInfoProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import timber.log.Timber
import java.io.File
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import javax.inject.Named

/**
 * The two named File dependencies are the directories wiped by the cache buttons; netInfoProvider
 * and mobileDataTimer are read for row state as well as changed by toggles.
 */
@HiltViewModel
class DebugOptionsViewModel @Inject constructor(
        private val preferences: Preferences,
        private val restartWrapper: RestartWrapper,
        @Named("cacheDir") private val cacheDir: File,
        @Named("httpCacheDir") private val httpCacheDir: File,
        private val stringProvider: StringProvider,
        private val netInfoProvider: NetInfoProvider,
        @Named("mobileDataTimer")
        private val mobileDataTimer: SimpleRepeatedTimer,
        private val userRepository: UserRepository,
        private val mainRxBus: MainRxBus) : BaseOptionsViewModel() {

    override fun loadOptions() {
        // Runs on Dispatchers.Default so the getters' reads of preferences and providers stay off
        // the main thread; for that reason the result is published with postValue, since
        // LiveData's setValue may only be called from the main thread.
        viewModelScope.launch(Dispatchers.Default) {
            // The order of the addAll calls below is the order of the groups on screen.
            val list = mutableListOf<OptionWrapper?>()
            list.addAll(commonOptions)
            list.addAll(loggingOptions)
            list.addAll(proxyOptions)
            list.addAll(ratingDialogOptions)
            list.addAll(mobileDataOptions)
            list.addAll(cacheOptions)
            list.addAll(drmOptions)
            list.addAll(personigoOptions)
            list.addAll(collectorOptions)
            // toList publishes a read-only snapshot instead of the mutable builder list.
            options.postValue(list.toList())
        }
    }

    /**
     * Each group is a getter, not a stored list, so every loadOptions call reads current values
     * instead of those from construction time.
     */
    private val commonOptions: List<OptionWrapper?>
        get() {
            return listOf(
                    OptionWrapper.Button("debug_restart_app", "Restart app")
            )
        }

    private val loggingOptions: List<OptionWrapper?>
        get() {
            return listOfNotNull(
                    OptionWrapper.Title("Logging"),
                    OptionWrapper.SingleOption(PrefKey.DISPLAY_RESOURCES_INFO.id, "Display resources info", preferences.isDisplayResourcesInfo),
                    OptionWrapper.SingleOption(PrefKey.DISPLAY_MEMORY_DETAILS.id, "Display memory details", preferences.isDisplayMemoryDetails),
                    OptionWrapper.SingleOption(PrefKey.DEBUG_DISPLAY_VIDEO_INFO.id, "Display stream info", preferences.debugDisplayVideoInfo),
                    OptionWrapper.SingleOption(PrefKey.DEBUG_LOGS.id, "Debug logs", preferences.debugLogs),
                    OptionWrapper.SingleOption(PrefKey.PLAYER_LOGGING.id, "Player logging", preferences.debugPlayerLogging)
            )
        }

    private val proxyOptions: List<OptionWrapper?>
        get() {
            return listOf(
                    OptionWrapper.Title("MITM Proxy"),
                    OptionWrapper.Input(PrefKey.PROXY_HOST.id, "Proxy host / IP", value = preferences.proxyHost ?: ""),
                    OptionWrapper.Input(PrefKey.PROXY_PORT.id, "Proxy port (default is 8080)", value = preferences.proxyPort?.toString()
                            ?: "", inputType = OptionWrapper.Input.InputType.NUMBER)
            )
        }

    private val ratingDialogOptions: List<OptionWrapper?>
        get() {
            return listOf(
                    OptionWrapper.Title("Rating dialog"),
                    OptionWrapper.Input(PrefKey.START_COUNT.id, "Start count", value = preferences.startCount.toString(), inputType = OptionWrapper.Input.InputType.NUMBER),
                    OptionWrapper.Button("debug_reset_app_start_count", "Reset app start count"),
                    OptionWrapper.SingleOption(PrefKey.NEVER_RATE.id, "Don't display rate dialog", preferences.isNeverRate),
                    OptionWrapper.Button("show_rate_dialog_next_start", "Show rate dialog on next app start")
            )
        }

    private val mobileDataOptions: List<OptionWrapper?>
        get() {
            return listOf(
                    OptionWrapper.Title("Mobile data"),
                    OptionWrapper.SingleOption("debug_simulate_mobile_data", "Simulate mobile data", netInfoProvider.isFakeOnMobileDataActive),
                    OptionWrapper.SingleOption("debug_set_mobile_data_warning_interval", "Set mobile data warning interval to 10s", mobileDataTimer.isIntervalSet())
            )
        }

    private val cacheOptions: List<OptionWrapper?>
        get() {
            return listOf(
                    OptionWrapper.Title("Cache"),
                    OptionWrapper.Button("debug_delete_cache", "Delete cache"),
                    OptionWrapper.Button("debug_delete_http_cache", "Delete HTTP cache")
            )
        }

    private val drmOptions: List<OptionWrapper?>
        get() {
            return listOf(
                    OptionWrapper.Title("DRM"),
                    OptionWrapper.Button("debug_register_to_drm", "Register to DRM"),
                    OptionWrapper.Button("debug_unregister_from_drm", "Unregister from DRM")
            )
        }

    private val personigoOptions: List<OptionWrapper?>
        get() {
            return listOf(
                    OptionWrapper.Title("Personigo"),
                    OptionWrapper.SingleOption(
                            id = PrefKey.DISPLAY_PERSONIGO_IDS.id,
                            title = "Personigo IDs visibility",
                            isChecked = preferences.displayPersonigoIds,
                            confirmationType = OptionWrapper.ConfirmationType.RESTART
                    )
            )
        }

    private val collectorOptions: List<OptionWrapper?>
        get() {
            return listOf(
                    OptionWrapper.Title("Collector"),
                    OptionWrapper.SingleOption(
                            id = PrefKey.DEBUG_COLLECTOR_SEND_IMMEDIATELY.id,
                            title = "Send collector events immediately",
                            isChecked = preferences.debugCollectorSendImmediately,
                            confirmationType = OptionWrapper.ConfirmationType.RESTART
                    ),
                    OptionWrapper.Input(
                            id = PrefKey.DEBUG_COLLECTOR_HTTPS_URL.id,
                            title = "Collector HTTPS URL",
                            value = preferences.debugCollectorHttpsUrl
                    ),
                    OptionWrapper.Input(
                            id = PrefKey.DEBUG_COLLECTOR_REPORT_PERIOD_S.id,
                            title = "Collector report period (s)",
                            value = preferences.debugCollectorReportPeriodS.toString(),
                            inputType = OptionWrapper.Input.InputType.NUMBER
                    ),
                    OptionWrapper.Input(
                            id = PrefKey.DEBUG_COLLECTOR_PLAYBACK_TIMEOUT_PERIOD_S.id,
                            title = "Collector playback timeout (s)",
                            value = preferences.debugCollectorPlaybackTimeoutPeriodS.toString(),
                            inputType = OptionWrapper.Input.InputType.NUMBER
                    )
            )
        }

    /**
     * The value is narrowed twice: anything that is not a Boolean counts as false, and anything
     * that is not a String counts as null. A String "true" sent to a toggle key therefore turns it
     * off.
     */
    override fun refreshSingleOptions(key: String, value: Any?) {
        val booleanValue: Boolean = if (value is Boolean) value else false
        val stringValue: String? = if (value is String) value else null
        if ("debug_restart_app" == key) {
            restartWrapper.restart()
        } else if (PrefKey.DISPLAY_RESOURCES_INFO.id == key) {
            preferences.isDisplayResourcesInfo = booleanValue
        } else if (PrefKey.DISPLAY_MEMORY_DETAILS.id == key) {
            preferences.isDisplayMemoryDetails = booleanValue
        } else if (PrefKey.DEBUG_DISPLAY_VIDEO_INFO.id == key) {
            preferences.debugDisplayVideoInfo = booleanValue
        } else if (PrefKey.DEBUG_LOGS.id == key) {
            preferences.debugLogs = booleanValue
        } else if (PrefKey.PLAYER_LOGGING.id == key) {
            preferences.debugPlayerLogging = booleanValue
        } else if (PrefKey.PROXY_HOST.id == key) {
            preferences.proxyHost = stringValue ?: ""
        } else if (PrefKey.PROXY_PORT.id == key) {
            // Unlike the start count below, a port that does not parse is stored as null: "abc"
            // clears the saved port, while "8080" stores 8080.
            preferences.proxyPort = stringValue?.toIntOrNull()
        } else if (PrefKey.START_COUNT.id == key) {
            // An unparsable count such as "12a" gives null, and the let skips the write, leaving
            // the stored count unchanged.
            val startCount = stringValue?.toIntOrNull()
            startCount?.let { preferences.startCount = it }
        } else if ("debug_reset_app_start_count" == key) {
            preferences.startCount = 0
            showDoneMessage()
        } else if (PrefKey.NEVER_RATE.id == key) {
            preferences.isNeverRate = booleanValue
        } else if ("show_rate_dialog_next_start" == key) {
            // Sets the counter to 9 and clears the never-rate flag, so that flag no longer
            // suppresses the dialog on the next start.
            preferences.startCount = 9
            preferences.isNeverRate = false
            showDoneMessage()
        } else if ("debug_simulate_mobile_data" == key) {
            netInfoProvider.setOnMobileData(booleanValue)
        } else if ("debug_set_mobile_data_warning_interval" == key) {
            // Checked switches the timer to its debug interval; unchecked restores the normal one.
            if (booleanValue) mobileDataTimer.setInterval() else mobileDataTimer.resetInterval()
        } else if ("debug_delete_cache" == key) {
            // The delete runs synchronously on the caller's thread, and the done message follows
            // without checking whether deletion succeeded.
            GeneralUtil.deleteDirectoryTree(cacheDir)
            showDoneMessage()
        } else if ("debug_delete_http_cache" == key) {
            GeneralUtil.deleteDirectoryTree(httpCacheDir)
            showDoneMessage()
        } else if ("debug_register_to_drm" == key) {
            // Both DRM calls only launch a coroutine and return at once, so the loadOptions call
            // below runs before they finish; their done or error message arrives later.
            registerToDrm()
        } else if ("debug_unregister_from_drm" == key) {
            unregisterFromDrm()
        } else if (PrefKey.DISPLAY_PERSONIGO_IDS.id == key) {
            preferences.displayPersonigoIds = booleanValue
        } else if (PrefKey.DEBUG_COLLECTOR_SEND_IMMEDIATELY.id == key) {
            preferences.debugCollectorSendImmediately = booleanValue
        } else if (PrefKey.DEBUG_COLLECTOR_HTTPS_URL.id == key) {
            preferences.debugCollectorHttpsUrl = stringValue ?: ""
        } else if (PrefKey.DEBUG_COLLECTOR_REPORT_PERIOD_S.id == key) {
            // Same rule as the start count: only a value that parses as an Int is written, so a
            // blank or invalid field keeps the previous period.
            stringValue?.toIntOrNull()?.let {
                preferences.debugCollectorReportPeriodS = it
            }
        } else if (PrefKey.DEBUG_COLLECTOR_PLAYBACK_TIMEOUT_PERIOD_S.id == key) {
            stringValue?.toIntOrNull()?.let {
                preferences.debugCollectorPlaybackTimeoutPeriodS = it
            }
        }
        // Reached for every key, including unknown ones and the restart button, so the list is
        // rebuilt after any change.
        loadOptions()
    }

    /**
     * Used for rows that need a restart. viewModelScope launches on the main dispatcher, so the
     * change is applied there. The one-second delay suspends rather than blocks, so the posted
     * list and any message can be handled before the app restarts.
     */
    fun onOptionDialogConfirmed(key: String, value: Any?) {
        viewModelScope.launch {
            refreshSingleOptions(key, value)
            delay(1000)
            restartWrapper.restart()
        }
    }

    private fun showDoneMessage() {
        // Shows the translated "done" text through the one-shot messageEvent.
        messageEvent.call(stringProvider.tr(Translation.DONE))
    }

    private fun showErrorMessage(message: String?) {
        // An exception with no message falls back to the translated generic error text.
        messageEvent.call(message ?: stringProvider.tr(Translation.ERROR))
    }

    /**
     * Errors are caught inside the coroutine, so a failed registration becomes a user message plus
     * a log entry instead of crashing the scope.
     */
    private fun registerToDrm() {
        viewModelScope.launch {
            try {
                // The DRM system name is passed as a fixed string; the done message is reached
                // only if this call returns without throwing.
                userRepository.registerForDrmDebug("widevine")
                showDoneMessage()
            } catch (error: Throwable) {
                showErrorMessage(error.message)
                // The error is shown first and then logged with its stack trace through Timber.
                Timber.e(error)
            }
        }
    }

    /**
     * Mirrors registerToDrm: it launches on viewModelScope and reports success or the caught error
     * message.
     */
    private fun unregisterFromDrm() {
        viewModelScope.launch {
            try {
                userRepository.unregisterFromDrmDebug()
                showDoneMessage()
            } catch (error: Throwable) {
                showErrorMessage(error.message)
                Timber.e(error)
            }
        }
    }

    /**
     * Back navigation is not handled here; it is posted on the shared main bus for whatever
     * listens to goBackEvent.
     */
    fun onBackPressed() {
        mainRxBus.goBackEvent.post()
    }

}
