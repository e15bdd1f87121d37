/*
 * Checks a typed PIN against a child or parental lock and publishes true or false on
 * pinVerificationEvent. donePressed first checks the PIN's format locally. A valid PIN then goes
 * to ProfileRepository for a child lock or to PinLockManager for a parental lock, with loading and
 * errors handled by the base class. Separately, the keyboard open time is recorded so shouldGoBack
 * can tell a quick close from a deliberate one. The forgotten-PIN methods are read from the app
 * config.
 */
package cz.garrolix.android.screens.pin

import android.os.SystemClock
import androidx.lifecycle.MutableLiveData
import cz.garrolix.android.common.error.ErrorManager
import cz.garrolix.android.common.error.ErrorResponseCode
import cz.garrolix.android.common.extensions.hasOnlyDigits
import cz.garrolix.android.common.mvvm.SingleLiveEvent
import cz.garrolix.android.common.rx.Rx
import cz.garrolix.android.common.translations.StringProvider
import cz.garrolix.android.common.translations.Translation
import cz.garrolix.android.common.translations.tr
import cz.garrolix.android.mobile.core.entity.PinArgs
import cz.garrolix.android.repository.app_config.AppUpdateCheckUtil
import cz.garrolix.android.repository.profile.ProfileRepository
import cz.garrolix.android.repository.service.PinLockManager
import cz.garrolix.android.screens.profiles.BaseProfileViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class PinCheckViewModel @Inject constructor(
    stringProvider: StringProvider,
    errorManager: ErrorManager,
    private val profileRepository: ProfileRepository,
    private val appUpdateCheckUtil: AppUpdateCheckUtil,
    private val pinLockManager: PinLockManager
) : BaseProfileViewModel(
    stringProvider,
    errorManager
) {

    companion object {
        const val PIN_INPUTS_COUNT = 4

        /** A keyboard closed sooner than this after opening is reopened, not taken as leaving. */
        const val KEYBOARD_CLOSE_GRACE_MS = 500L
    }

    /**
     * Null means no open time is recorded, and shouldGoBack then returns false.
     */
    private var keyboardLastOpenedTime: Long? = null

    fun setKeyboardLastOpenedTime() {
        // elapsedRealtime is monotonic, so changes to the wall clock cannot distort the
        // grace-period check.
        keyboardLastOpenedTime = SystemClock.elapsedRealtime()
    }

    fun resetKeyboardLastOpenedTime() {
        keyboardLastOpenedTime = null
    }

    /** True when the user closed a keyboard that had been open for a while. */
    fun shouldGoBack(): Boolean =
        keyboardLastOpenedTime?.let { SystemClock.elapsedRealtime() - it > KEYBOARD_CLOSE_GRACE_MS } ?: false

    val pinInputState = MutableLiveData("")

    val pinVerificationEvent = SingleLiveEvent.Data<Boolean>()

    /**
     * The OVER_LIMIT code gets a translated "too many attempts" message. Every other code falls
     * back to the parent's mapping.
     */
    override fun customErrorMessage(errorCode: String?): String? {
        return when (errorCode) {
            ErrorResponseCode.OVER_LIMIT.id ->
                tr(stringProvider, Translation.TOO_MANY_PIN_ENTRY_ATTEMPTS_WERE_MADE)
            else -> super.customErrorMessage(errorCode)
        }
    }

    fun donePressed(argData: PinArgs) {
        val pin = pinInputState.value
        // "1234" passes. "123" fails the length check, and "12a4" fails the digit check.
        val isPinValid = pin?.hasOnlyDigits() == true && pin.length == PIN_INPUTS_COUNT
        if (pin == null || !isPinValid) {
            // A malformed PIN is rejected locally with false, and no request is made.
            pinVerificationEvent.call(false)
            return
        }

        // Both parental variants are checked the same way, through PinLockManager.
        when (argData) {
            is PinArgs.ChildLock -> verifyChildPin(pin)
            is PinArgs.ParentalLock.Content -> verifyParentalPin(pin)
            is PinArgs.ParentalLock.Action -> verifyParentalPin(pin)
        }
    }

    /**
     * Emits the boolean from the repository. On error it emits false before setError, so the
     * screen always gets an answer.
     */
    private fun verifyChildPin(pin: String) {
        Rx.subscribeSingle(
            profileRepository.verifyPin(pin)
                .doOnSubscribe { loadingState.postValue(true) },
            onSuccess = {
                loadingState.value = false
                pinVerificationEvent.call(it)
            },
            onError = {
                pinVerificationEvent.call(false)
                setError(it)
            },
            compositeDisposable = disposables
        )
    }

    /**
     * The Completable carries no value, so completing means the PIN unlocked the lock and true is
     * emitted.
     */
    private fun verifyParentalPin(pin: String) {
        Rx.subscribeCompletable(
            pinLockManager.unlock(pin)
                .doOnSubscribe { loadingState.postValue(true) },
            onComplete = {
                loadingState.value = false
                pinVerificationEvent.call(true)
            },
            onError = {
                pinVerificationEvent.call(false)
                setError(it)
            },
            compositeDisposable = disposables
        )
    }

    /**
     * Read fresh from the app config on every access. It is empty when the config or its list is
     * missing, and it has the same Array<String> form that ForgottenPinViewModel.init accepts.
     */
    val forgottenPinMethods: Array<String>
        get() = appUpdateCheckUtil.appConfig?.forgottenPinMethods?.toTypedArray() ?: emptyArray()
}
