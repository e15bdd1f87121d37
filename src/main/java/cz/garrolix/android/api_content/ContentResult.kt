package cz.garrolix.android.api_content

/**
 * The answer of a content API call: its data, or the message of what went wrong.
 */
sealed class ContentResult<out T> {
    data class Success<T>(val data: T) : ContentResult<T>()

    data class Error(val errorData: ErrorData) : ContentResult<Nothing>()

    data class ErrorData(val errorMessage: String)
}
