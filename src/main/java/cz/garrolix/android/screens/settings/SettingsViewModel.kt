/*
 * Builds the settings screen as one flat list of rows and applies the user's changes to the stored
 * preferences. loadOptions runs the section builders in a background coroutine, concatenates their
 * rows and posts the result to the inherited options holder. refreshSingleOptions and
 * refreshMultiOptions write a preference and fire its side effects, then doAfterSetConfig reports
 * the key and rebuilds the whole list from preferences. The dialog-confirm methods call those
 * refresh methods first and then, after a short delay, restart the app or change the session
 * language. Preferences are the shared state: builders only read them and the refresh methods only
 * write them.
 */
package cz.garrolix.android.screens.settings

import android.content.Context
import androidx.annotation.ArrayRes
import androidx.lifecycle.viewModelScope
import cz.garrolix.android.R
import cz.garrolix.android.auth.AccountInfo
import cz.garrolix.android.base.BaseOptionsViewModel
import cz.garrolix.android.common.media.controller.MediaController
import cz.garrolix.android.common.media.subtitles.SubtitleConfigurationManager
import cz.garrolix.android.common.translations.StringProvider
import cz.garrolix.android.common.translations.Translation
import cz.garrolix.android.common.translations.tr
import cz.garrolix.android.mobile.core.util.MainRxBus
import cz.garrolix.android.mobile.core.util.RestartWrapper
import cz.garrolix.android.repository.MiscRepository
import cz.garrolix.android.repository.SettingsRepository
import cz.garrolix.android.repository.UserRepository
import cz.garrolix.android.repository.app_config.AppUpdateCheckUtil
import cz.garrolix.android.repository.fcm.FirebaseMessagingRepository
import cz.garrolix.android.repository.preferences.PrefKey
import cz.garrolix.android.repository.preferences.Preferences
import cz.garrolix.android.repository.translations.getAudioLanguageEntries
import cz.garrolix.android.repository.translations.getScreenOrientationEntries
import cz.garrolix.android.repository.translations.getSubtitleBackgroundColorEntries
import cz.garrolix.android.repository.translations.getSubtitleTextColorEntries
import cz.garrolix.android.repository.translations.getSubtitleTextPositionEntries
import cz.garrolix.android.repository.translations.getSubtitleTextSizeEntries
import cz.garrolix.android.repository.translations.getTranslatedEntries
import cz.garrolix.android.screens.settings.data.OptionWrapper
import cz.garrolix.android.screens.settings.data.SettingsQualitiesWrapper
import cz.garrolix.android.screens.settings.data.emptySettingsQualitiesWrapper
import cz.garrolix.android.util.ConfigUtil
import cz.garrolix.android.util.SentryUtil
import cz.garrolix.androidapi.request.ApiSession
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Named
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.rx2.await
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * Every row key is a PrefKey id, so the same string links a built row, the refresh branch that
 * stores it and the key passed to configUtil.
 */
@HiltViewModel
class SettingsViewModel @Inject constructor(
    @ApplicationContext private val appContext: Context,
    private val mainRxBus: MainRxBus,
    private val stringProvider: StringProvider,
    private val settingsRepository: SettingsRepository,
    private val appUpdateCheckUtil: AppUpdateCheckUtil,
    private val subtitleConfigurationManager: SubtitleConfigurationManager,
    private val miscRepository: MiscRepository,
    private val restartWrapper: RestartWrapper,
    @Named("isPictureInPictureEnabled") private val isPictureInPictureEnabled: Boolean,
    private val configUtil: ConfigUtil,
    private val apiSession: ApiSession,
    private val mediaController: MediaController,
    private val userRepository: UserRepository,
    private val preferences: Preferences,
    private val firebaseMessagingRepository: FirebaseMessagingRepository,
    private val accountInfo: AccountInfo
): BaseOptionsViewModel() {

    /**
     * Holds the build that is still running so the next loadOptions can cancel it; it is null
     * until the first load.
     */
    private var loadOptionsJob: Job? = null

    /**
     * Called by the screen and again by doAfterSetConfig after every stored change, so one toggle
     * costs a full rebuild, including the network-backed sections.
     */
    override fun loadOptions() {
        // Built off the main thread because the playback and logo sections suspend on repository
        // calls. The order of these calls is the order of sections on screen. A reload cancels the
        // one still running, so an older list never replaces a newer one.
        loadOptionsJob?.cancel()
        loadOptionsJob = viewModelScope.launch(Dispatchers.Default) {
            val data = mutableListOf<OptionWrapper>().apply {
                addAll(getSettingsViewOptions())
                addAll(getSettingsPlaybackOptions())
                addAll(getSettingsLanguageOptions())
                addAll(getSettingsAudioOptions())
                addAll(getSettingsSubtitleOptions())
                addAll(getSettingsLogoOptions())
            }
            // The sections swallow their errors, the cancellation too, so a cancelled reload
            // stops here.
            ensureActive()
            // postValue is used because this coroutine runs on Dispatchers.Default rather than the
            // main thread.
            options.postValue(data.toList())
        }
    }

    /**
     * Any value that is not a Boolean, null included, is stored as false; a value of the string
     * "true" would turn the option off.
     */
    override fun refreshSingleOptions(key: String, value: Any?) {
        val isChecked = value as? Boolean ?: false
        when (key) {
            PrefKey.CHANNELS_GRID.getId() -> {
                preferences.prefGrid = isChecked
                mainRxBus.channelListLayoutChangedEvent.post()
            }
            PrefKey.SHOW_UNAVAILABLE_CHANNELS_MOBILE.getId() -> {
                preferences.showUnavailableChannels = isChecked
                // Hiding or showing unavailable channels also sets epgNeedsFullPurge; the row
                // itself asks for a restart, since it is built with ConfirmationType.RESTART.
                preferences.epgNeedsFullPurge = true
            }
            PrefKey.MOBILE_DATA_WARNINGS.getId() -> {
                preferences.isMobileDataWarnings = isChecked
                // The carrier-charges message is shown only when warnings are turned on, never
                // when they are turned off.
                if (isChecked) {
                    messageEvent.call(stringProvider.tr(Translation.YOU_HAVE_MOBILE_DATA_ENABLED_ADDITIONAL_CARRIER_CHARGES_MAY_APPLY))
                }
            }
            PrefKey.PUSH_NOTIFICATIONS_ENABLED.getId() -> {
                preferences.pushNotificationsEnabled = isChecked
                // The preference is written before the token (un)registration starts, and that
                // registration runs asynchronously in viewModelScope.
                onAppNotificationChanged(isChecked)
            }
            PrefKey.PIP.getId() -> {
                preferences.isPipEnabled = isChecked
            }
            PrefKey.WIFI_ONLY.getId() -> {
                preferences.isPlaybackOnWifiOnly = isChecked
            }
            PrefKey.H265.getId() -> {
                preferences.isH265Enabled = isChecked
                // Toggling the codec also invalidates the API session token; the row is a RESTART
                // row as well.
                apiSession.invalidateToken()
            }
        }
        // Runs for every key, including keys that match no branch above and so store nothing.
        doAfterSetConfig(key)
    }

    /**
     * selectedOption is the key of the chosen SingleOption, so it is either a value from the
     * option ids or, where none were given, the index as text; for orientation, picking the third
     * entry passes "2".
     */
    fun refreshMultiOptions(key: String, selectedOption: String) {
        when (key) {
            PrefKey.ORIENTATION.getId() -> {
                // Stored as an index string because getSettingsViewOptions reads it back with
                // toInt.
                preferences.screenOrientation = selectedOption
                mainRxBus.screenOrientationRefreshEvent.post()
            }
            PrefKey.MOBILE_DATA_STREAM_QUALITIES.getId() -> preferences.mobileDataStreamQuality = selectedOption
            PrefKey.WIFI_STREAM_QUALITIES.getId() -> preferences.wifiStreamQuality = selectedOption
            PrefKey.CHROMECAST_STREAM_QUALITIES.getId() -> preferences.chromecastStreamQuality = selectedOption
            PrefKey.APP_LANG_MOBILE.getId() -> preferences.appLang = selectedOption
            PrefKey.AUDIO_LANGUAGE.getId() -> {
                preferences.audioLang = selectedOption
                // The audio change calls releaseOnStop before selectDefaultAudioTrack, in that
                // order.
                mediaController.releaseOnStop()
                mediaController.selectDefaultAudioTrack()
            }
            PrefKey.SUBTITLES_COLOR.getId() -> {
                preferences.subtitlesColor = selectedOption
                // Each subtitle branch stores its value first and only then calls update, so the
                // manager reads the new preference.
                subtitleConfigurationManager.update()
            }
            PrefKey.SUBTITLES_TEXT_SIZE.getId() -> {
                preferences.subtitlesTextSize = selectedOption
                subtitleConfigurationManager.update()
            }
            PrefKey.SUBTITLES_BACKGROUND_COLOR.getId() -> {
                preferences.subtitlesBackgroundColor = selectedOption
                subtitleConfigurationManager.update()
            }
            PrefKey.SUBTITLES_POSITION.getId() -> {
                preferences.subtitlesPosition = selectedOption
                subtitleConfigurationManager.update()
            }
        }
        doAfterSetConfig(key)
    }

    /**
     * Preferences are already written when this runs, so the rebuild and the Sentry params both
     * see the new value; keep every caller writing before calling it.
     */
    private fun doAfterSetConfig(key: String) {
        configUtil.sendChangePreference(key)
        SentryUtil.setParams(preferences)
        /* Refresh options after value changed */
        loadOptions()
    }

    /**
     * Plain, non-suspending builder for the general section; the order of the list is the order of
     * rows on screen.
     */
    private fun getSettingsViewOptions(): List<OptionWrapper> {
        // Orientation rows get no ids, so their keys are "0", "1", …; screenOrientation must hold
        // such a numeric index, because toInt is applied to it directly.
        val orientationOptions = getMultiOptionsData(
            selectedOption = preferences.screenOrientation.toInt(),
            optionNames = getScreenOrientationEntries().getTranslatedEntries(stringProvider)
        )

        // The confirmation type set on a row decides how onSingleOptionDialogConfirmed treats it:
        // RESTART restarts the app after the change, PERMISSION only stores it.
        return listOf(
            OptionWrapper.Title(stringProvider.tr(Translation.SETTINGS_GENERAL)),
            OptionWrapper.SingleOption(
                PrefKey.CHANNELS_GRID.getId(),
                stringProvider.tr(Translation.SHOW_CHANNELS_IN_GRID),
                isChecked = preferences.prefGrid),
            OptionWrapper.SingleOption(
                PrefKey.SHOW_UNAVAILABLE_CHANNELS_MOBILE.getId(),
                stringProvider.tr(Translation.SHOW_UNAVAILABLE_CHANNELS),
                isChecked = preferences.showUnavailableChannels,
                confirmationType = OptionWrapper.ConfirmationType.RESTART
            ),
            OptionWrapper.MultiOption(
                PrefKey.ORIENTATION.getId(),
                stringProvider.tr(Translation.SCREEN_ORIENTATION),
                getMultiOptionDescription(orientationOptions),
                orientationOptions
            ),
            OptionWrapper.SingleOption(
                PrefKey.MOBILE_DATA_WARNINGS.getId(),
                stringProvider.tr(Translation.DISPLAY_WARNINGS_ON_MOBILE_DATA),
                preferences.isMobileDataWarnings
            ),
            OptionWrapper.SingleOption(
                PrefKey.PUSH_NOTIFICATIONS_ENABLED.getId(),
                stringProvider.tr(Translation.NOTIFICATIONS),
                preferences.pushNotificationsEnabled,
                confirmationType = OptionWrapper.ConfirmationType.PERMISSION
        )).toList()
    }

    /**
     * Suspends because the quality lists come from the repository; this is why loadOptions runs in
     * a coroutine.
     */
    private suspend fun getSettingsPlaybackOptions(): List<OptionWrapper> {
        val data = mutableListOf<OptionWrapper>(
            OptionWrapper.Title(stringProvider.tr(Translation.PLAYBACK))
        )
        // The picture-in-picture row exists only when the injected isPictureInPictureEnabled flag
        // is true; otherwise the section starts with the Wi-Fi row.
        if (isPictureInPictureEnabled) {
            data.add(
                OptionWrapper.SingleOption(
                    PrefKey.PIP.getId(),
                    stringProvider.tr(Translation.CLOSE_APPLICATION_TO_PIP),
                    preferences.isPipEnabled,
                    stringProvider.tr(Translation.CONTINUE_PLAYBACK_IN_A_FLOATING_WINDOW_ON_APPLICATION_CLOSE),
                )
            )
        }
        // Fetched once and shared by the three quality rows below; if the fetch fails, all three
        // use whatever emptySettingsQualitiesWrapper provides, and their descriptions come from
        // getMultiOptionDescription on those lists.
        val qualitiesWrapper = getSettingsQualitiesWrapper()
        data.addAll(listOf(
            OptionWrapper.SingleOption(
                PrefKey.WIFI_ONLY.getId(),
                stringProvider.tr(Translation.PLAY_ONLY_OVER_WIFI),
                preferences.isPlaybackOnWifiOnly
            ),
            OptionWrapper.MultiOption(
                PrefKey.MOBILE_DATA_STREAM_QUALITIES.getId(),
                stringProvider.tr(Translation.STREAM_QUALITY_ON_MOBILE_DATA),
                getMultiOptionDescription(qualitiesWrapper.mobileDataOptions),
                qualitiesWrapper.mobileDataOptions
            ),
            OptionWrapper.MultiOption(
                PrefKey.WIFI_STREAM_QUALITIES.getId(),
                stringProvider.tr(Translation.STREAM_QUALITY_ON_WIFI),
                getMultiOptionDescription(qualitiesWrapper.wifiDataOptions),
                qualitiesWrapper.wifiDataOptions
            )
        ))
        data.add(OptionWrapper.MultiOption(
            key = PrefKey.CHROMECAST_STREAM_QUALITIES.getId(),
            title = stringProvider.tr(Translation.STREAM_QUALITY_THROUGH_CHROMECAST),
            description = getMultiOptionDescription(qualitiesWrapper.chromecastDataOptions),
            options = qualitiesWrapper.chromecastDataOptions
        ))
        // Built with RESTART, matching the token invalidation done in refreshSingleOptions for
        // this key.
        data.add(OptionWrapper.SingleOption(
            PrefKey.H265.getId(),
            stringProvider.tr(Translation.HEVC_H265_CODEC),
            preferences.isH265Enabled,
            stringProvider.tr(Translation.BETTER_VIDEO_QUALITY_AND_LOWER_BITRATE_ON_SUPPORTED_DEVICES),
            confirmationType = OptionWrapper.ConfirmationType.RESTART
        ))
        return data.toList()
    }

    /**
     * Values and names come from the app config; with no config both arrays are empty, so the row
     * has no choices and an empty description.
     */
    private fun getSettingsLanguageOptions(): List<OptionWrapper> {
        val languageValues = appUpdateCheckUtil.appConfig?.languageSettingsEntryValues?.toTypedArray() ?: arrayOf()
        val languageNames = appUpdateCheckUtil.appConfig?.getLanguageSettingsEntries(stringProvider)?.toTypedArray() ?: arrayOf()
        // When appLang is not among the config values, the first language is shown as selected;
        // the stored preference is left unchanged.
        val defaultLangIndex = getOptionIndex(
            optionIds = languageValues,
            selectedOptionId = preferences.appLang
        )
        // Names and values are paired by position; a name with no value at its index gets its
        // index as key.
        val languageOptions = getMultiOptionsData(
            defaultLangIndex,
            optionNames = languageNames,
            optionIds = languageValues
        )
        val title = stringProvider.tr(Translation.LANGUAGE)
        return listOf(
            OptionWrapper.Title(title),
            OptionWrapper.MultiOption(
                PrefKey.APP_LANG_MOBILE.getId(),
                title,
                getMultiOptionDescription(languageOptions),
                languageOptions,
                confirmationType = OptionWrapper.ConfirmationType.RESTART
            )
        )
    }

    /**
     * Audio ids come from a string-array resource and the names from a list of translations,
     * paired by position in getOptionsDataFromResources.
     */
    private fun getSettingsAudioOptions(): List<OptionWrapper> {
        val languageOptions = getOptionsDataFromResources(
            resId = R.array.pref_audio_language_entry_values,
            translationIds = getAudioLanguageEntries(),
            selectedOptionId = preferences.audioLang
        )
        return listOf(
            OptionWrapper.Title(stringProvider.tr(Translation.AUDIO)),
            OptionWrapper.MultiOption(
                key = PrefKey.AUDIO_LANGUAGE.getId(),
                title = stringProvider.tr(Translation.DEFAULT_AUDIO_LANGUAGE),
                description = getMultiOptionDescription(languageOptions),
                options = languageOptions
            )
        )
    }

    /**
     * All four subtitle rows are built the same way; each checks the resource value equal to its
     * stored preference, or the first value when none matches.
     */
    private fun getSettingsSubtitleOptions(): List<OptionWrapper> {
        val subtitlesColorOptions = getOptionsDataFromResources(
            resId = R.array.pref_subtitles_text_color_entry_values,
            translationIds = getSubtitleTextColorEntries(),
            selectedOptionId = preferences.subtitlesColor
        )
        val subtitleTextSizeOptions = getOptionsDataFromResources(
            resId = R.array.pref_subtitles_text_size_entry_values,
            translationIds = getSubtitleTextSizeEntries(),
            selectedOptionId = preferences.subtitlesTextSize
        )
        val subtitleBackgroundColorOptions = getOptionsDataFromResources(
            resId = R.array.pref_subtitles_text_background_color_entry_values,
            translationIds = getSubtitleBackgroundColorEntries(),
            selectedOptionId = preferences.subtitlesBackgroundColor
        )
        val subtitlePositionOptions = getOptionsDataFromResources(
            resId = R.array.pref_subtitles_text_position_entry_values,
            translationIds = getSubtitleTextPositionEntries(),
            selectedOptionId = preferences.subtitlesPosition
        )
        return listOf(
            OptionWrapper.Title(stringProvider.tr(Translation.SUBTITLES)),
            OptionWrapper.MultiOption(
                key = PrefKey.SUBTITLES_COLOR.getId(),
                title = stringProvider.tr(Translation.TEXT_COLOR),
                description = getMultiOptionDescription(subtitlesColorOptions),
                options = subtitlesColorOptions
            ),
            OptionWrapper.MultiOption(
                key = PrefKey.SUBTITLES_TEXT_SIZE.getId(),
                title = stringProvider.tr(Translation.TEXT_SIZE),
                description = getMultiOptionDescription(subtitleTextSizeOptions),
                options = subtitleTextSizeOptions
            ),
            OptionWrapper.MultiOption(
                key = PrefKey.SUBTITLES_BACKGROUND_COLOR.getId(),
                title = stringProvider.tr(Translation.BACKGROUND_COLOR),
                description = getMultiOptionDescription(subtitleBackgroundColorOptions),
                options = subtitleBackgroundColorOptions
            ),
            OptionWrapper.MultiOption(
                key = PrefKey.SUBTITLES_POSITION.getId(),
                title = stringProvider.tr(Translation.SUBTITLE_POSITION),
                description = getMultiOptionDescription(subtitlePositionOptions),
                options = subtitlePositionOptions
            )
        )
    }

    /**
     * Any failure, a missing partner or a null logo gives an empty list, so the logo row is simply
     * absent. The catch also takes cancellation, which is why loadOptions checks for it
     * afterwards.
     */
    private suspend fun getSettingsLogoOptions(): List<OptionWrapper> {
        var imageLink: String? = null
        try {
            imageLink = userRepository.getUserInfoSuspend().partner?.logo
        } catch (e: Throwable) {
            /* Do nothing, so the logo will not show */
        }

        return imageLink?.let {
            listOf(OptionWrapper.Logo(it))
        } ?: listOf()
    }

    /**
     * Looks up the selected value in the resource values and checks that index; for values ["a",
     * "b", "c"] and selectedOptionId "b", index 1 is checked, and for "z" index 0 is.
     */
    private fun getOptionsDataFromResources(
        @ArrayRes resId: Int,
        translationIds: List<Translation>,
        selectedOptionId: String
    ): List<OptionWrapper.SingleOption> {
        // The resource array must list its values in the same order as translationIds lists the
        // names.
        val optionValues = appContext.resources.getStringArray(resId)
        val optionNames = translationIds.getTranslatedEntries(stringProvider)
        return getMultiOptionsData(
            getOptionIndex(
                optionIds = optionValues,
                selectedOptionId = selectedOptionId
            ),
            optionNames = optionNames,
            optionIds = optionValues
        )
    }

    /**
     * Maps the repository's stream qualities into three option lists that share ids and names but
     * differ in the stored preference and the fallback id. Any exception in fetching or mapping
     * ends in the empty wrapper.
     */
    private suspend fun getSettingsQualitiesWrapper(): SettingsQualitiesWrapper {
        try {
            val streamQualities = settingsRepository.getStreamQualities()
            // The awaited call is moved to Dispatchers.IO; the builder itself stays on the
            // caller's dispatcher.
            withContext(Dispatchers.IO) {
                streamQualities.await()
            }.let {
                try {
                    val values = it.map { quality -> quality.id }.toTypedArray()
                    val names = it.map { quality -> quality.name }.toTypedArray()
                    // This return leaves getSettingsQualitiesWrapper directly from inside let, so
                    // the final line is reached only after an exception.
                    return SettingsQualitiesWrapper(
                        getMultiOptionsData(
                            getOptionIndex(
                                optionIds = values,
                                selectedOptionId = preferences.mobileDataStreamQuality,
                                defaultIndex = getOptionIndex(values, "10", 0)
                            ),
                            optionNames = names,
                            optionIds = values
                        ),
                        getMultiOptionsData(
                            getOptionIndex(
                                optionIds = values,
                                selectedOptionId = preferences.wifiStreamQuality,
                                defaultIndex = getOptionIndex(values, "40", 0)
                            ),
                            optionNames = names,
                            optionIds = values
                        ),
                        getMultiOptionsData(
                            getOptionIndex(
                                optionIds = values,
                                selectedOptionId = preferences.chromecastStreamQuality,
                                defaultIndex = getOptionIndex(values, "40", 0)
                            ),
                            optionNames = names,
                            optionIds = values
                        )
                    )
                } catch (e: Throwable) {
                    /* Do nothing */
                }
            }
        } catch (e: Throwable) {
            /* Do nothing */
        }
        // Reached only when fetching or mapping threw.
        return emptySettingsQualitiesWrapper()
    }

    /**
     * Uses the title of the first checked row as the summary, or "" when none is checked, as with
     * an empty list.
     */
    private fun getMultiOptionDescription(optionsData: List<OptionWrapper.SingleOption>): String {
        return optionsData.firstOrNull { option ->
            option.isChecked
        }?.title ?: ""
    }

    /**
     * Makes one row per name; at most one is checked, and none when selectedOption is outside the
     * names, such as index 0 on an empty array.
     */
    private fun getMultiOptionsData(
        selectedOption: Int,
        optionNames: Array<String>,
        optionIds: Array<String>? = null
    ): List<OptionWrapper.SingleOption> {
        return optionNames.mapIndexed { index, option ->
            OptionWrapper.SingleOption(
                optionIds?.getOrNull(index) ?: index.toString(),
                option,
                index == selectedOption,
            )
        }
    }

    /**
     * Returns the first match for duplicate ids, and defaultIndex when there is no match; for an
     * empty array it always returns defaultIndex.
     */
    private fun getOptionIndex(
        optionIds: Array<String>,
        selectedOptionId: String,
        defaultIndex: Int = 0,
    ): Int {
        return optionIds.indexOf(selectedOptionId).let {
            if (it == -1) { defaultIndex } else { it }
        }
    }

    /**
     * Reads the language code after appLang has been stored. Only a successful session change
     * clears the cached strings and restarts; a false result or a logged error leaves the new
     * preference stored without a restart.
     */
    private fun onChangeLanguage() {
        val desiredLanguage = preferences.getDesiredLanguageCode()
        viewModelScope.launch {
            try {
                val success = miscRepository.changeSessionLanguageSuspend(desiredLanguage)
                if (success) {
                    stringProvider.clear()
                    restartWrapper.restart()
                }
            } catch (e: Throwable) {
                Timber.e(e)
            }
        }
    }

    /**
     * The value is applied immediately; only RESTART rows restart, one second later, so the write,
     * the config report and the reload are started first.
     */
    fun onSingleOptionDialogConfirmed(key: String, value: Any?, type: OptionWrapper.ConfirmationType) {
        refreshSingleOptions(key, value)
        if (type == OptionWrapper.ConfirmationType.RESTART) {
            viewModelScope.launch {
                delay(1000)
                restartWrapper.restart()
            }
        }
    }

    /**
     * After half a second, the app-language key goes through the session language change, and
     * every other multi-option key restarts the app.
     */
    fun onMultiOptionDialogConfirmed(key: String, selectedOption: String) {
        refreshMultiOptions(key, selectedOption)
        viewModelScope.launch {
            delay(500)
            if (key == PrefKey.APP_LANG_MOBILE.getId()) {
                onChangeLanguage()
            } else {
                restartWrapper.restart()
            }
        }
    }

    /**
     * Navigation is left to whoever listens on the bus; nothing in this class changes.
     */
    fun onBackPressed() {
        mainRxBus.goBackEvent.post()
    }

    /**
     * Unregistering needs the device id as a Long; when it does not parse, the coroutine ends
     * without calling the repository. Registering has no such requirement.
     */
    private fun onAppNotificationChanged(isChecked: Boolean) {
        viewModelScope.launch {
            if (!isChecked) {
                val deviceId = accountInfo.deviceId.toLongOrNull() ?: return@launch
                firebaseMessagingRepository.tryUnregisterCurrentFcmToken(deviceId)
            } else {
                firebaseMessagingRepository.tryRegisterCurrentFcmToken()
            }
        }
    }
}
