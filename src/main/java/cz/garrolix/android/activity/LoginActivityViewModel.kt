/*
 * Drives the login screen: it syncs time, decides which login options to offer, and runs the
 * device pairing flow with a one-second expiry countdown. initLoginScreensIfNeeded fills
 * loginOptions, then continuePairingIfNeeded starts or resumes pairing when an option needs a
 * code. startPairing requests a code, shows it, and starts both the countdown and the pairing
 * check. pausePairing and continuePairingIfNeeded share lastLoginData, countDownStoppedMs and
 * remainingTimeSec, so a paused countdown resumes from the time actually elapsed. Results reach
 * the UI through LiveData and single events.
 */
package cz.garrolix.android.activity

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cz.garrolix.android.R
import cz.garrolix.android.common.mvvm.SingleLiveEvent
import cz.garrolix.android.common.rx.Rx
import cz.garrolix.android.common.time.TimeInfo
import cz.garrolix.android.common.time.TimeUtil
import cz.garrolix.android.common.translations.StringProvider
import cz.garrolix.android.constants.areGoogleServicesEnabled
import cz.garrolix.android.mobile.core.account.AccountManagerUtil
import cz.garrolix.android.repository.MiscRepository
import cz.garrolix.android.repository.UserRepository
import cz.garrolix.android.repository.app_config.AppUpdateCheckUtil
import cz.garrolix.android.repository.preferences.Preferences
import cz.garrolix.android.repository.service.UserService
import cz.garrolix.android.screens.login.adapter.LoginOptions
import cz.garrolix.android.screens.login.adapter.needPairingCode
import cz.garrolix.android.util.isDeviceHuawei
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import io.reactivex.disposables.CompositeDisposable
import io.sentry.Sentry
import io.sentry.SentryEvent
import javax.inject.Inject
import javax.inject.Named
import kotlinx.coroutines.delay
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import timber.log.Timber

@HiltViewModel
class LoginActivityViewModel @Inject constructor (
        @ApplicationContext private val appContext: Context,
        internal val authService: UserService,
        private val timeInfo: TimeInfo,
        private val userRepository: UserRepository,
        private val accountManagerUtil: AccountManagerUtil,
        private val miscRepository: MiscRepository,
        private val timeUtil: TimeUtil,
        @Named("accountType") val accountType: String,
        private val stringProvider: StringProvider,
        private val appUpdateCheckUtil: AppUpdateCheckUtil,
        private val preferences: Preferences
) : ViewModel() {

    /**
     * The running pairing check; each new check cancels the previous one.
     */
    private var checkPairingJob: Job? = null

    private var pairingCountdownJob: Job? = null
    /**
     * Kept apart from pairingDisposables so that pausing pairing never cancels the time and config
     * loading.
     */
    private val initDisposables = CompositeDisposable()
    private val pairingDisposables = CompositeDisposable()
    /**
     * The device credentials from the last started pairing; while set, a resume rechecks them
     * instead of requesting a new code.
     */
    private var lastLoginData: NewLoginData? = null

    /**
     * When the countdown was paused, in the same millisecond clock as timeInfo.now.
     */
    private var countDownStoppedMs: Long? = null
    /**
     * Seconds left on the current code, decremented by the countdown job.
     */
    private var remainingTimeSec: Long = 0L

    val loginInitComplete = MutableLiveData<Unit>()
    val loginMethodsInitLoading = MutableLiveData<Boolean>()

    val translationsState = MutableLiveData<Boolean>()

    val pairingCodeExpired = SingleLiveEvent.Empty()

    val pairingRemainingTimeS = MutableLiveData<Long>()

    val successEvent = SingleLiveEvent.Data<LoginFinishData>()

    val errorEvent = SingleLiveEvent.Data<Throwable>()

    var loginOptions: List<String>? = null
    val pairingCode = MutableLiveData<String>()

    /**
     * Disposes both Rx groups and cancels both coroutine jobs.
     */
    override fun onCleared() {
        initDisposables.clear()
        clearPairingDisposables()
        super.onCleared()
    }

    fun addAccount(userName: String, password: String, deviceId: String, authToken: String? = null) {
        accountManagerUtil.addAccount(
            userName,
            password,
            deviceId,
            authToken
        )
    }

    fun updateAccount(userName: String, password: String, deviceId: String) {
        accountManagerUtil.updateAccount(userName, password, deviceId)
    }

    fun initLoginScreensIfNeeded() {
        // Both the success and error branches set loginOptions, so this runs only until one of
        // them has finished.
        if (loginOptions != null) return
        Rx.subscribeSingle(
                miscRepository.getTime()
                        .doOnSubscribe { loginMethodsInitLoading.postValue(true) },
                {
                    timeUtil.synchronizeTime(it.time, it.dateTimeZone)
                    val appConfig = appUpdateCheckUtil.appConfig
                    loginOptions = processPairingMethods(appConfig?.pairingMethods)
                    continuePairingIfNeeded()
                    loginMethodsInitLoading.value = false
                    loginInitComplete.value = Unit
                }, {
                    // If the time request fails, only credential login is offered.
                    loginOptions = processPairingMethods(null)
                    loginMethodsInitLoading.value = false
                    loginInitComplete.value = Unit
                },
                compositeDisposable = initDisposables)
        // Checked at once, without waiting for the time request.
        val empty = stringProvider.isEmpty()
        translationsState.value = empty
        if (empty) {
            Sentry.captureEvent(SentryEvent(IllegalStateException("Personigo in invalid state.")))
        }
    }

    private fun processPairingMethods(pairingMethods: List<String>?): List<String> {
        Timber.d("Pairing methods: ${pairingMethods}")
        val allSupported = LoginOptions.entries.map { it.id }
        // Keeps ids known to LoginOptions, and drops Google and Facebook when they are disabled.
        val supportedFromBackend = pairingMethods?.filter { id ->
            allSupported.contains(id) && !(id == LoginOptions.GOOGLE.id && !isGoogleLoginEnabled()) && !(id == LoginOptions.FACEBOOK.id && !isFacebookLoginEnabled())
        }
        // A null list, or one where every id was filtered out, falls back to credentials only.
        return if (supportedFromBackend.isNullOrEmpty()) {
            listOf(LoginOptions.CREDENTIALS.id)
        } else {
            supportedFromBackend
        }
    }

    fun continuePairingIfNeeded() {
        // With no option that needs a pairing code, all pairing work is stopped.
        if (!needPairingCode(loginOptions)) {
            pausePairing()
        } else {
            lastLoginData?.let {
                checkPairingCode(it, false)
                // Example: 120 s were left at pause and 30 000 ms have passed, so the countdown
                // resumes at 90. If more time has passed than was left, the value is zero or below
                // and the countdown expires at once.
                val differenceMs = (timeInfo.now.millis - (countDownStoppedMs ?: 0L))
                startExpireCountDown(remainingTimeSec - (differenceMs / 1000))
            } ?: startPairing()
        }
    }

    /**
     * Records the stop time that continuePairingIfNeeded subtracts on resume.
     */
    fun pausePairing() {
        clearPairingDisposables()
        countDownStoppedMs = timeInfo.now.millis
    }

    /**
     * Cancels the check job, pending pairing requests and the countdown.
     */
    private fun clearPairingDisposables() {
        checkPairingJob?.cancel()
        pairingDisposables.clear()
        pairingCountdownJob?.cancel()
    }

    private fun isGoogleLoginEnabled(): Boolean {
        return areSocialNetworksEnabled() && isDeviceHuawei().not()
    }

    private fun isFacebookLoginEnabled(): Boolean {
        return areSocialNetworksEnabled()
    }

    // Social network login is always disabled in this build
    private fun areSocialNetworksEnabled(): Boolean {
        areGoogleServicesEnabled()
        return false
    }

    private fun startPairing() {
        // Stops any earlier pairing before the new request, so only one code is active.
        clearPairingDisposables()
        Rx.subscribeSingle(
                authService.startPairing(),
                {
                    val newLoginData = NewLoginData(deviceId = it.getDeviceId(), password = it.getPassword())
                    lastLoginData = newLoginData
                    // The pin is split into groups of three, e.g. "123456789" becomes "123", "456"
                    // and "789"; a missing group is filled with an empty string.
                    val pairingCodeArray = it.getPairingPin().chunked(3)
                    pairingCode.value = appContext.getString(R.string.login_pairing_code_placeholder,
                            pairingCodeArray.getOrElse(0) { "" },
                            pairingCodeArray.getOrElse(1) { "" },
                            pairingCodeArray.getOrElse(2) { "" })
                    // An expiry already in the past clamps to 0, so the countdown expires
                    // immediately and requests a new code.
                    val remainingTime = 0L.coerceAtLeast(timeInfo.getRemainingTime(it.getExpireTime()).standardSeconds)
                    startExpireCountDown(remainingTime)

                    checkPairingCode(newLoginData)

                }, {
                    errorEvent.call(it)
                },
                compositeDisposable = pairingDisposables)
    }

    private fun startExpireCountDown(remainingTimeS: Long) {
        // Kept in a field so that pausePairing and a later resume can continue from the last
        // counted second. One countdown runs at a time, so a second resume never counts twice.
        remainingTimeSec = remainingTimeS
        pairingCountdownJob?.cancel()
        // Example: from 3 it posts 3, 2 and 1, one second apart; at 0 it fires pairingCodeExpired
        // and requests a new code. That request cancels this job through clearPairingDisposables,
        // and cancel() also ends the loop.
        pairingCountdownJob = viewModelScope.launch {
            while (isActive) {
                if (remainingTimeSec <= 0) {
                    pairingCodeExpired.call()
                    startPairing()
                    cancel()
                } else {
                    pairingRemainingTimeS.value = remainingTimeSec
                    delay(1000)
                    remainingTimeSec -= 1
                }
            }
        }
    }

    /**
     * firstCheck is false when resuming a paused pairing; it is passed to
     * checkPairingCodeCoroutine together with this view model and the login data.
     */
    private fun checkPairingCode(loginData: NewLoginData, firstCheck: Boolean = true) {
        checkPairingJob?.cancel()
        checkPairingJob = viewModelScope.launch { checkPairingCodeCoroutine(firstCheck, this@LoginActivityViewModel, loginData) }
    }

    /**
     * Logs in with the paired device credentials, then loads user info. The pair of user info and
     * account data is mapped by toLoginFinishData.
     */
    internal fun retrieveLoginData(newLoginData: NewLoginData) {
        Rx.subscribeSingle(
                authService.deviceLogin(newLoginData.deviceId, newLoginData.password, true)
                        .flatMap { accountData ->
                            userRepository.getUserInfo().map { userInfo -> Pair(userInfo, accountData) }
                        }
                        .map(::toLoginFinishData),
                {
                    // On success, all pairing work stops so that no further check or countdown
                    // runs after login.
                    successEvent.call(it)
                    clearPairingDisposables()
                }, {
                    errorEvent.call(it)
                },
                compositeDisposable = pairingDisposables)
    }
}
