/*
 * Builds one button per forgotten-PIN method ID, and reports the outcome of the chosen method
 * through forgottenMethodSuccessEvent. The screen calls init with the allowed IDs, and
 * forgottenPinMethodButtons then holds one button per ID that matches a ForgottenPinMethod entry.
 * Tapping a button runs applyForgottenMethod, which either reports success at once or first asks
 * ProfileRepository and then reports the result.
 */
package cz.garrolix.android.screens.pin

import androidx.lifecycle.MutableLiveData
import cz.garrolix.android.common.error.ErrorManager
import cz.garrolix.android.common.mvvm.SingleLiveEvent
import cz.garrolix.android.common.rx.Rx
import cz.garrolix.android.common.translations.StringProvider
import cz.garrolix.android.entities.profile.ForgottenMethodSuccessWrapper
import cz.garrolix.android.entities.profile.ForgottenPinMethod
import cz.garrolix.android.repository.profile.ProfileRepository
import cz.garrolix.android.screens.pin.adapters.Button
import cz.garrolix.android.screens.profiles.BaseProfileViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class ForgottenPinViewModel @Inject constructor(
        stringProvider: StringProvider,
        errorManager: ErrorManager,
        private val profileRepository: ProfileRepository
): BaseProfileViewModel(stringProvider, errorManager) {

    val forgottenPinMethodButtons = MutableLiveData<List<Button>>()

    val forgottenMethodSuccessEvent =
        SingleLiveEvent.Data<ForgottenMethodSuccessWrapper>()

    fun init(forgottenPinMethods: Array<String>){
        // IDs with no matching entry are dropped, and the remaining buttons keep the input order.
        // For example, an array holding one unknown ID and the PASSWORD ID gives a single button.
        // A repeated ID gives a repeated button.
        forgottenPinMethodButtons.value = forgottenPinMethods
            .mapNotNull { id -> ForgottenPinMethod.entries.firstOrNull { it.id == id } }
            .map { method ->
                createButton(
                    method,
                    stringProvider,
                    listener = { applyForgottenMethod(method) }
                )
            }
    }

    private fun applyForgottenMethod(method: ForgottenPinMethod){
        when(method){
            ForgottenPinMethod.PASSWORD -> {
                // PASSWORD needs no repository call, so the wrapper carries null in place of a
                // server result.
                forgottenMethodSuccessEvent.call(ForgottenMethodSuccessWrapper(method, null))
            }
            else -> {
                // Loading is posted on subscribe and cleared on success. Errors go to setError,
                // and the subscription is added to disposables.
                Rx.subscribeSingle(
                    profileRepository.applyForgottenMethod(method.id)
                        .doOnSubscribe { loadingState.postValue(true) },
                    onSuccess = {
                        loadingState.value = false
                        forgottenMethodSuccessEvent.call(
                            ForgottenMethodSuccessWrapper(method, it)
                        )
                    },
                    onError = { setError(it) },
                    compositeDisposable = disposables
                )
            }
        }
    }
}
