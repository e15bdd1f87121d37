/*
 * Sends OkHttp requests through a raw executor, checks the JSON status envelope of each response,
 * and turns the body into a model or a typed exception. Coroutine entry points run on the IO
 * dispatcher, and Rx entry points wrap the same blocking path in Observable.fromCallable; both end
 * in executeSyncWithRetry, which repeats executeSync with exponential backoff while the failure is
 * of a retryable kind. For authenticated calls, executeSync adds a session id through ApiSession.
 * On a not-logged status it invalidates that session once and repeats the call with refresh turned
 * off. Login-related errors are also reported to the optional device login handler in ApiHandlers.
 */
package cz.garrolix.androidapi.request

import com.squareup.moshi.JsonDataException

import cz.garrolix.android.common.error.ErrorResponseCode
import cz.garrolix.android.common.util.logBaseTvInputIssue
import cz.garrolix.android.entities.Status
import cz.garrolix.android.entities.pairing.DeviceLimitReachedResponse
import cz.garrolix.android.entities.parser.MoshiParser
import cz.garrolix.android.entities.timeddata.TimedData
import cz.garrolix.androidapi.ApiHandlers
import cz.garrolix.androidapi.exception.DeviceLimitReachedException
import cz.garrolix.androidapi.exception.DeviceLoginError
import cz.garrolix.androidapi.exception.ErrorResponseException
import cz.garrolix.androidapi.exception.InactiveDisabled
import cz.garrolix.androidapi.exception.ServerResponseCodeException
import cz.garrolix.androidapi.exception.SigningException
import cz.garrolix.androidapi.exception.UserAccountException
import cz.garrolix.androidapi.exception.createDeviceLimitReachedException
import cz.garrolix.androidapi.model.Result
import cz.garrolix.androidapi.model.valueOrThrow

import io.reactivex.Observable

import kotlin.math.pow

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.Request

import timber.log.Timber

/**
 * retryAttempts counts repeats after the first attempt, so a request runs at most retryAttempts +
 * 1 times; initialRetryMs is the delay before the first repeat and doubles for each later one.
 */
class ApiRequestExecutor(
    private val rawExecutor: RawRequestExecutor,
    private val session: ApiSession,
    private val requestSigner: ApiRequestSigner,
    private val apiHandlers: ApiHandlers,
    private val parser: MoshiParser,
    private val initialRetryMs: Long,
    private val retryAttempts: Int
) {

    // region Coroutines

    suspend fun <T : Any> executeSuspend(
        request: Request,
        modelClass: Class<T>
    ): T {
        // Unauthenticated call: no session id is added, and a not-logged status becomes a
        // bad-login failure instead of a session refresh.
        return executeSuspend(request, requiresAuth = false, allowSessionRefresh = false) {
            parser.parse(it, modelClass)
        }
    }

    suspend fun executeAuthRawSuspend(request: Request): String {
        // The identity transform returns the body after status validation, which may already be
        // rewritten by the custom response body handler.
        return executeSuspend(request, requiresAuth = true, allowSessionRefresh = true) {
            it
        }
    }

    suspend fun <T : Any> executeAuthSuspend(
        request: Request,
        modelClass: Class<T>,
        jsonKey: String? = null
    ): T {
        return executeSuspend(request, requiresAuth = true, allowSessionRefresh = true) {
            parser.parse(it, modelClass, jsonKey)
        }
    }

    /**
     * Switching to Dispatchers.IO keeps the blocking network call and the Thread.sleep backoff off
     * the caller's dispatcher; valueOrThrow turns a Failure into an exception thrown to the
     * caller.
     */
    private suspend fun <T : Any> executeSuspend(
        request: Request,
        requiresAuth: Boolean,
        allowSessionRefresh: Boolean,
        transform: (String) -> T
    ): T = withContext(Dispatchers.IO) {
        executeSyncWithRetry(request, transform, requiresAuth, allowSessionRefresh)
    }.valueOrThrow

    suspend fun <T : Any> executeSigned(
        request: Request,
        payload: String,
        modelClass: Class<T>
    ): T {
        // The signed request is sent as an unauthenticated call with no session id; a signing
        // failure is thrown at once without any network call.
        return when (val result = requestSigner.signRequest(request, payload)) {
            is Result.Success -> executeSuspend(result.response, modelClass)
            is Result.Failure -> throw result.throwable
        }
    }

    // endregion

    // region RxJava

    fun <T : Any> execute(
        request: Request,
        modelClass: Class<T>
    ): Observable<T> {
        return execute(request) { parser.parse(it, modelClass) }
    }

    private fun <T : Any> execute(
        request: Request,
        transform: (String) -> T
    ): Observable<T> = executeAsObservable {
        executeSyncWithRetry(request, transform, requiresAuth = false, allowSessionRefresh = false)
    }

    fun <T : Any> executeAuth(
        request: Request,
        modelClass: Class<T>,
        jsonKey: String? = null
    ): Observable<T> {
        return executeAuth(request) { parser.parse(it, modelClass, jsonKey) }
    }

    private fun <T : Any> executeAuth(
        request: Request,
        transform: (String) -> T
    ): Observable<T> = executeAsObservable {
        executeSyncWithRetry(request, transform, requiresAuth = true, allowSessionRefresh = true)
    }

    private fun <T : Any> executeAsObservable(
        fn: () -> Result<T>
    ): Observable<T> = Observable.fromCallable { fn().valueOrThrow }

    // endregion

    // region Requests

    private fun <T : Any> executeSyncWithRetry(
        request: Request,
        transform: (String) -> T,
        requiresAuth: Boolean,
        allowSessionRefresh: Boolean
    ): Result<T> {
        // requestCount is the number of attempts already made; the backoff exponent is one less
        // than it, so with initialRetryMs = 500 and retryAttempts = 3 the waits are 500, 1000 and
        // 2000 ms before attempts two, three and four.
        var requestCount = 0
        var result: Result<T>
        do {
            if (requestCount > 0) {
                // Exponential backoff between retries
                val delayMs = (initialRetryMs * 2.0.pow(requestCount - 1)).toLong()
                Timber.d("#Api request failed -> retrying in $delayMs ms")
                // Blocks the calling thread; an interrupt (a disposed request) ends the retries
                // with that failure and keeps the thread's interrupt flag.
                runCatching { Thread.sleep(delayMs) }.onFailure {
                    Thread.currentThread().interrupt()
                    return Result.Failure(it)
                }
            }
            // Each attempt starts with isRetryAfterSessionExpired false; only the session refresh
            // path inside executeSync sets it.
            result = executeSync(request, transform, requiresAuth, allowSessionRefresh, false)
            requestCount++
        } while (result is Result.Failure && result.throwable.shouldRetryRequest && requestCount <= retryAttempts)

        return result
    }

    /**
     * These types come from an answer the server gave, a signing problem, a missing login or a
     * body that does not match the model, where repeating the same request would give the same
     * outcome; any other throwable, including whatever the raw executor fails with, is retried.
     */
    private val Throwable.shouldRetryRequest: Boolean
        get() {
            return this !is ErrorResponseException
                && this !is ServerResponseCodeException
                && this !is UserAccountException
                && this !is SigningException
                && this !is DeviceLimitReachedException
                && this !is NotLoggedInException
                && this !is JsonDataException
        }

    private fun <T : Any> executeSync(
        request: Request,
        transform: (String) -> T,
        requiresAuth: Boolean,
        allowSessionRefresh: Boolean,
        isRetryAfterSessionExpired: Boolean
    ): Result<T> {
        // The session id actually attached is kept so that a refresh invalidates exactly that
        // token.
        var sessionId: String? = null
        val sessionRequest = if (requiresAuth) {
            when (val sessionIdResult = session.addSessionId(request, isRetryAfterSessionExpired)) {
                is Result.Success -> {
                    sessionId = sessionIdResult.response.session
                    sessionIdResult.response.request
                }
                is Result.Failure -> return sessionIdResult.transform()
            }
        } else {
            request
        }

        Timber.d("#Api executing request -> ${sessionRequest.url} @ Thread ${Thread.currentThread().id}")

        // Validation receives the original request, so the custom body handler sees its URL rather
        // than that of the session-extended request. The transform call is outside any try here,
        // so an exception it throws leaves executeSync without becoming a Failure.
        val executingResult: Result<T> = when (val result = rawExecutor.executeRawRequest(sessionRequest)) {
            is Result.Success -> when (val validationResult = validateResponse(request, result.response)) {
                is ExecuteResult.Success -> Result.Success(transform(validationResult.response))
                is ExecuteResult.Failure -> {
                    logBaseTvInputIssue("API - failure")
                    Result.Failure(validationResult.throwable)
                }
                is ExecuteResult.NotLogged -> {
                    logBaseTvInputIssue("API - not logged")
                    // The repeated call passes allowSessionRefresh = false, so a second not-logged
                    // status ends as a bad-login failure; each attempt refreshes the session at
                    // most once.
                    if (requiresAuth && allowSessionRefresh) {
                        refreshSessionAndExecuteSync(request, transform, sessionId)
                    } else {
                        logBaseTvInputIssue("API - bad login")
                        Result.Failure(
                            onBadLoginError(
                                ErrorResponseCode.BAD_LOGIN.id,
                                "Refresh of API session key failed"
                            ).throwable
                        )
                    }
                }
            }
            is Result.Failure -> Result.Failure(result.throwable)
        }

        when (executingResult) {
            is Result.Success -> Timber.d("#Api request successful -> ${sessionRequest.url}")
            is Result.Failure -> {
                Timber.d("#Api request failed -> ${sessionRequest.url}")
                // The stack trace of every failed attempt is printed, including those later
                // retried.
                executingResult.throwable.printStackTrace()
            }
        }

        return executingResult
    }

    private fun <T : Any> refreshSessionAndExecuteSync(
        request: Request,
        transform: (String) -> T,
        sessionId: String?
    ): Result<T> {
        // The catch also covers exceptions thrown by invalidateToken and by the transform in the
        // nested call, returning them as a Failure.
        return try {
            logBaseTvInputIssue("#Api updating auth token")
            session.invalidateToken(sessionId)
            executeSync(request = request, transform = transform, requiresAuth = true, allowSessionRefresh = false, isRetryAfterSessionExpired = true)
        } catch (e: Throwable) {
            Result.Failure(e)
        }
    }

    private fun validateResponse(
        request: Request,
        rawResponseBody: String
    ): ExecuteResult {
        return try {
            // The optional handler may replace the body before it is logged, validated and passed
            // on; a missing handler or a null return keeps the raw body.
            val rawBody = apiHandlers.customResponseBodyHandler?.invoke(request.url.toString(), rawResponseBody)
                ?: rawResponseBody
            // A null API_RESPONSE_LIMIT logs the whole body; with a limit of 100, a 250-character
            // body logs its first 100 characters followed by "...".
            val limit = API_RESPONSE_LIMIT ?: Int.MAX_VALUE
            Timber.d("#Api response -> ${rawBody.take(limit)}" + if (rawBody.length > limit) "..." else "")
            // Every response is first parsed as a Status envelope; a body that cannot be parsed
            // that way is caught below and becomes a Failure.
            when (val statusResult = validateStatus(parser.parse(rawBody, Status::class.java), rawBody)) {
                is StatusResult.Success -> ExecuteResult.Success(rawBody)
                is StatusResult.Failure -> ExecuteResult.Failure(statusResult.throwable)
                is StatusResult.NotLogged -> ExecuteResult.NotLogged()
            }
        } catch (e: Throwable) {
            ExecuteResult.Failure(e)
        }
    }

    private fun validateStatus(status: Status, body: String): StatusResult = with(status) {
        // Error codes are compared against ErrorResponseCode ids; only NOT_LOGGED can lead to a
        // session refresh, and every other code ends in a failure.
        return if (isSuccess) StatusResult.Success() else when (error) {
            ErrorResponseCode.NOT_LOGGED.id -> StatusResult.NotLogged()
            ErrorResponseCode.BAD_LOGIN.id -> onBadLoginError(error, errorDetail)
            ErrorResponseCode.INACTIVE.id -> onAccountInactiveDisabledError(InactiveDisabled.INACTIVE, status)
            ErrorResponseCode.DISABLED.id -> onAccountInactiveDisabledError(InactiveDisabled.DISABLED, status)
            ErrorResponseCode.KEY_NOT_FOUND.id -> StatusResult.Failure(SigningException(SigningException.Type.KEY_NOT_FOUND))
            ErrorResponseCode.KEY_EXPIRED.id -> StatusResult.Failure(SigningException(SigningException.Type.KEY_EXPIRED))
            ErrorResponseCode.BAD_REQUEST_TIME.id -> StatusResult.Failure(SigningException(SigningException.Type.BAD_REQUEST_TIME))
            ErrorResponseCode.INCORRECT_HASH.id -> StatusResult.Failure(SigningException(SigningException.Type.INCORRECT_HASH))
            // This code's body carries extra data, so it is parsed a second time into
            // DeviceLimitReachedResponse to build the exception.
            ErrorResponseCode.DEVICE_LIMIT_REACHED.id -> {
                val parsedResponse = parser.parse(body, DeviceLimitReachedResponse::class.java)
                StatusResult.Failure(parsedResponse.createDeviceLimitReachedException())
            }
            else -> StatusResult.Failure(ErrorResponseException(error, errorDetail.orEmpty()))
        }
    }

    // endregion

    // region Error handling

    private fun onAccountInactiveDisabledError(
        inactiveDisabled: InactiveDisabled,
        status: Status
    ): StatusResult.Failure {
        // The handler is notified before the failure is returned, so the UI side can react even if
        // the caller ignores the exception.
        apiHandlers.deviceLoginErrorHandler?.invoke(DeviceLoginError.InactiveDisabledError(inactiveDisabled))
        return StatusResult.Failure(UserAccountException(status.error, status.errorDetail.orEmpty()))
    }

    private fun onBadLoginError(
        error: String,
        errorDetail: String?
    ): StatusResult.Failure {
        // Bad login is reported as AnotherError; this path is also reached when a not-logged
        // status cannot be refreshed.
        apiHandlers.deviceLoginErrorHandler?.invoke(DeviceLoginError.AnotherError)
        return StatusResult.Failure(UserAccountException(error, errorDetail.orEmpty()))
    }

    // endregion

    // region TimedData

    fun executeTimeDataRequest(request: Request): Observable<TimedData> = executeAsObservable {
        // This path skips the session, status validation and retries; the raw executor passes the
        // body and server time to the lambda.
        val requestResult = rawExecutor.executeRawRequest(request) { body, serverTime ->
            Result.Success(TimedData(body, serverTime))
        }
        // On success the value is the lambda's own Result, returned as is, while a raw failure is
        // re-wrapped so it matches the TimedData type.
        when (requestResult) {
            is Result.Success -> requestResult.response
            is Result.Failure -> Result.Failure(requestResult.throwable)
        }
    }

    // endregion

    // region Helpers

    private sealed class StatusResult {
        /**
         * Outcome of checking only the status envelope; Success carries nothing because the body
         * is held by the caller.
         */
        class Success : StatusResult()
        class Failure(val throwable: Throwable) : StatusResult()
        class NotLogged : StatusResult()
    }

    private sealed class ExecuteResult {
        /**
         * Success carries the body after the custom handler ran, which is what the transform
         * receives.
         */
        class Success(val response: String) : ExecuteResult()
        class Failure(val throwable: Throwable) : ExecuteResult()
        class NotLogged : ExecuteResult()
    }

    // endregion
}
