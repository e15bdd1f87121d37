/*
 * Turns a failure into a message for the user. Failures to resolve a host get the no-connection
 * text. Server error responses are matched on their exact message text against a fixed set of
 * known codes, each mapped to its own translation. Any other failure gets the generic error
 * translation.
 */
package cz.garrolix.android.screens.detail

import cz.garrolix.android.common.translations.StringProvider
import cz.garrolix.android.common.translations.Translation
import cz.garrolix.android.common.translations.tr
import cz.garrolix.androidapi.exception.ErrorResponseException
import java.net.UnknownHostException
import javax.inject.Inject

class ErrorMessageConverter @Inject constructor(private val stringProvider: StringProvider) {
    /**
     * Matching is exact and case-sensitive, so "Bad password" matches but "bad password" falls to
     * the else branch. That branch shows any non-empty unknown server message as it is, and shows
     * the generic error when the message is null or empty.
     */
    fun handleError(throwable: Throwable) = when (throwable) {
        is UnknownHostException -> stringProvider.translate(Translation.NO_INTERNET_CONNECTION)
        is ErrorResponseException -> when (throwable.message) {
            "bad event" -> tr(stringProvider, Translation.PROGRAM_DOESNT_EXIST)
            "bad pin" -> tr(stringProvider, Translation.WRONG_PIN)
            "already created" -> tr(stringProvider, Translation.RULE_ALREADY_EXISTS)
            "no rule" -> tr(stringProvider, Translation.UNABLE_TO_CREATE_A_RULE_BASED_ON_THE_ENTERED_PROGRAM)
            "Bad password" -> tr(stringProvider, Translation.ERROR_BAD_PASSWORD)
            "not allowed" -> tr(stringProvider, Translation.RECORDING_OF_THIS_PROGRAM_IS_NOT_ALLOWED)
            "over limit" -> tr(stringProvider, Translation.TOO_MANY_RULES_CREATED)
            "no space" -> tr(stringProvider, Translation.NOT_ENOUGH_SPACE_IN_THE_RECORDER)
            "pairing limit reached" -> tr(stringProvider, Translation.LIMIT_OF_MONTHLY_CHANGES_TO_DEVICES_HAS_BEEN_REACHED)
            else -> throwable.message.takeIf { !it.isNullOrEmpty() } ?: tr(stringProvider, Translation.ERROR)
        }
        else -> tr(stringProvider, Translation.ERROR)
    }
}
