/*
 * Runs the app's start sequence in a coroutine and publishes the outcome as LiveData for
 * EntryActivity. The base URL and unit from the preferences are applied before any request, and
 * the app config, language and translations are loaded next. Then the cached account is restored
 * and, if there is one, its session is checked by loading the user info and profiles. A missing
 * config, or any other exception in the session step, gives NoConnection. A UserAccountException
 * sends the user to the log-in, and a translation failure is only logged.
 */
package cz.garrolix.android.activity

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cz.garrolix.android.BuildConfig
import cz.garrolix.android.auth.AccountInfo
import cz.garrolix.android.common.extensions.awaitIO
import cz.garrolix.android.formatsupport.FormatSupport
import cz.garrolix.android.mobile.core.account.restoreAccount
import cz.garrolix.android.mobile.core.util.RestartWrapper
import cz.garrolix.android.platform.PlatformCustomizations
import cz.garrolix.android.repository.MiscRepository
import cz.garrolix.android.repository.UserRepository
import cz.garrolix.android.repository.app_config.AppUpdateCheckUtil
import cz.garrolix.android.repository.fcm.FirebaseMessagingRepository
import cz.garrolix.android.repository.preferences.Preferences
import cz.garrolix.android.repository.profile.ProfileManager
import cz.garrolix.androidapi.exception.UserAccountException
import cz.garrolix.androidapi.request.ApiSession
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * The start: app config, language and translations, codec support, then the stored account's
 * session and profiles. Ends in a route (log in or main) or in the no-connection state.
 */
@HiltViewModel
class EntryViewModel @Inject constructor(
    @ApplicationContext private val appContext: Context,
    private val formatSupport: FormatSupport,
    private val restartWrapper: RestartWrapper,
    private val miscRepository: MiscRepository,
    private val preferences: Preferences,
    private val profileManager: ProfileManager,
    private val appUpdateCheckUtil: AppUpdateCheckUtil,
    private val apiSession: ApiSession,
    platformCustomizations: PlatformCustomizations,
    private val fcmRepository: FirebaseMessagingRepository,
    private val accountInfo: AccountInfo,
    private val userRepository: UserRepository
) : ViewModel() {

    sealed class State {
        object Loading : State()
        object NoConnection : State()
        data class Route(val destination: Destination) : State()
    }

    enum class Destination { LOGIN, MAIN }

    val state = MutableLiveData<State>()

    fun start() {
        // A retry tap during a run is ignored; after NoConnection or a Route, start runs again.
        if (state.value == State.Loading) return
        state.value = State.Loading
        // The coroutine is cancelled together with the view model, so a cleared screen gets no
        // late state.
        viewModelScope.launch { state.value = bootstrap() }
    }

    private suspend fun bootstrap(): State {
        preferences.customApiUrl?.let(miscRepository::setBaseUrl)
        preferences.customApiUnit?.let(miscRepository::setUnit)
        // The getOrElse block returns from bootstrap, so no later step runs without a config.
        val appConfig = miscRepository.getAppConfig().getOrElse {
            Timber.w(it, "App config")
            return State.NoConnection
        }
        appUpdateCheckUtil.appConfig = appConfig
        // The stored language is replaced by whatever checkLanguageSupport accepts for this
        // config.
        preferences.appLang = miscRepository.checkLanguageSupport(preferences.appLang, appConfig)
        runCatching { miscRepository.loadTranslations(BuildConfig.CUSTOMIZATION_ID, preferences.desiredLanguageCode).awaitIO() }
            .onFailure { Timber.w(it, "Translations") }
        // A stored H.265 choice is switched off when the support check fails, and it stays off
        // until changed again.
        if (preferences.isH265Enabled && !formatSupport.isH265Supported()) preferences.isH265Enabled = false

        accountInfo.restoreAccount(appContext)
        // Without a cached user there is no session to check, so the log-in opens without a
        // network call.
        if (!accountInfo.isUserCached) return State.Route(Destination.LOGIN)
        apiSession.invalidateToken()
        return try {
            userRepository.getUserInfoSuspend()
            profileManager.loadProfiles()
            fcmRepository.tryRegisterCurrentFcmToken()
            State.Route(Destination.MAIN)
        } catch (e: UserAccountException) {
            Timber.w(e, "Stored account refused")
            State.Route(Destination.LOGIN)
        } catch (e: Exception) {
            Timber.w(e, "Session")
            State.NoConnection
        }
    }
}
