package cz.garrolix.android.screens.profiles

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import cz.garrolix.android.common.error.ErrorManager
import cz.garrolix.android.common.mvvm.SingleLiveEvent
import cz.garrolix.android.common.translations.StringProvider
import cz.garrolix.android.common.translations.tr
import cz.garrolix.android.entities.profile.ForgottenPinMethod
import cz.garrolix.android.screens.pin.adapters.Button
import cz.garrolix.androidapi.exception.ErrorResponseException
import io.reactivex.disposables.CompositeDisposable

/**
 * Loading state, errors and subscriptions of the profile and PIN screens.
 */
abstract class BaseProfileViewModel(
    protected val stringProvider: StringProvider,
    private val errorManager: ErrorManager
) : ViewModel() {
    val loadingState = MutableLiveData(false)
    val errorEvent = SingleLiveEvent.Data<String>()
    protected val disposables = CompositeDisposable()

    /** A text for a server error code of this screen, or null for the general one. */
    open fun customErrorMessage(errorCode: String?): String? = null

    /** Ends the loading and shows the error. */
    fun setError(throwable: Throwable) {
        loadingState.value = false
        val serverError = throwable as? ErrorResponseException
        errorEvent.call(customErrorMessage(serverError?.error) ?: errorManager.translateError(throwable, serverError != null))
    }

    protected fun createButton(method: ForgottenPinMethod, stringProvider: StringProvider, listener: () -> Unit) =
        Button(stringProvider.tr(method.translation), listener)

    override fun onCleared() {
        disposables.dispose()
    }
}
