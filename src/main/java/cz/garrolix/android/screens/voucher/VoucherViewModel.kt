/*
 * Turns a typed or scanned voucher code into voucher info for the screen. A scanned value is read
 * as a URI, and its last path segment, upper-cased in the default locale, becomes the code. Both
 * entry paths go through requestCodeInfo, which rejects an empty code, raises loadingState,
 * fetches the info in viewModelScope, and then posts either the code paired with its info or a
 * translated error text. loadingState is lowered on both outcomes.
 */
package cz.garrolix.android.screens.voucher

import android.net.Uri
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cz.garrolix.android.common.error.ErrorManager
import cz.garrolix.android.common.mvvm.SingleLiveEvent
import cz.garrolix.android.common.translations.StringProvider
import cz.garrolix.android.common.translations.Translation
import cz.garrolix.android.common.translations.tr
import cz.garrolix.android.entities.userinfo.VoucherInfo
import cz.garrolix.android.mobile.core.util.MainRxBus
import cz.garrolix.android.repository.VoucherRepository
import cz.garrolix.androidapi.exception.ErrorResponseException
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.launch

@HiltViewModel
class VoucherViewModel @Inject constructor(
    private val stringProvider: StringProvider,
    private val voucherRepository: VoucherRepository,
    private val errorManager: ErrorManager,
    private val mainRxBus: MainRxBus
) : ViewModel() {

    val showVoucherInput = MutableLiveData(false)
    val loadingState = MutableLiveData(false)
    val errorEvent = SingleLiveEvent.Data<String>()
    val successScreenEvent = SingleLiveEvent.Data<Pair<String, VoucherInfo>>()

    fun onVoucherQrCodeScanned(urlCode: String?) {
        // For example, a scanned value whose path ends in /abc12 gives ABC12; a null value, or a
        // URI with no path, gives null, which requestCodeInfo reports as a missing code.
        val code = urlCode?.let(Uri::parse)?.lastPathSegment?.uppercase(Locale.getDefault())
        requestCodeInfo(code)
    }

    fun requestCodeInfo(voucherCode: String?) {
        // A null or empty code stops here, before loadingState is raised, so no fetch and no
        // spinner ever start for it.
        if (voucherCode.isNullOrEmpty()) {
            errorEvent.call(stringProvider.tr(Translation.YOU_MUST_ENTER_VOUCHER_CODE))
            return
        }

        loadingState.value = true

        viewModelScope.launch {
            try {
                val info = voucherRepository.voucherInfo(voucherCode)
                // Loading is cleared before the success event, so the next screen never sees a
                // running spinner.
                loadingState.value = false
                successScreenEvent.call(voucherCode to info)
            } catch (throwable: Throwable) {
                onError(throwable)
            }
        }
    }

    private fun onError(throwable: Throwable) {
        loadingState.value = false

        // The second argument tells the error manager whether the failure came as an
        // ErrorResponseException or as any other throwable.
        errorEvent.call(errorManager.translateErrorVoucher(throwable, throwable is ErrorResponseException))
    }

    fun onBackPressed() {
        mainRxBus.goBackEvent.post()
    }
}
