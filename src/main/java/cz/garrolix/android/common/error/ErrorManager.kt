/*
 * Picks the text shown for a failed request. When the caller marks it as a server error, the
 * server's error detail is used; an IOException gets the no-connection text, and anything else
 * gets the generic error.
 */
package cz.garrolix.android.common.error

import cz.garrolix.android.common.translations.StringProvider
import cz.garrolix.android.common.translations.Translation
import cz.garrolix.android.common.translations.tr
import cz.garrolix.androidapi.exception.ErrorResponseException
import java.io.IOException
import javax.inject.Inject

/**
 * The text shown for a failed request.
 */
class ErrorManager @Inject constructor(private val stringProvider: StringProvider) {
    fun translateError(throwable: Throwable, isServerError: Boolean): String = when {
        // The caller must only pass isServerError as true for an ErrorResponseException, or the
        // cast throws; an empty detail falls back to the generic error text.
        isServerError -> (throwable as ErrorResponseException).errorDetail.ifEmpty { stringProvider.tr(Translation.ERROR) }
        throwable is IOException -> stringProvider.tr(Translation.NO_INTERNET_CONNECTION)
        else -> stringProvider.tr(Translation.ERROR)
    }

    /**
     * A refused voucher code shows the server's reason.
     */
    fun translateErrorVoucher(throwable: Throwable, isServerError: Boolean): String = translateError(throwable, isServerError)
}
