package cz.garrolix.androidapi.request

import cz.garrolix.android.auth.AccountInfo
import cz.garrolix.androidapi.Api
import cz.garrolix.androidapi.model.Capabilities
import cz.garrolix.androidapi.model.Result
import javax.inject.Inject
import javax.inject.Named
import javax.inject.Provider
import javax.inject.Singleton
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.rx2.awaitFirst
import okhttp3.Request
import timber.log.Timber

/**
 * Maximum number of answer characters logged; null logs whole answers.
 */
val API_RESPONSE_LIMIT: Int? = 1000

/**
 * No stored account to log in with.
 */
class NotLoggedInException : Exception("No account to log in with")

/**
 * The device-login session of the stored account. Requests that need it carry it as the query
 * parameter "session"; with none cached the device logs in first.
 */
@Singleton
class ApiSession @Inject constructor(
    private val api: Provider<Api>,
    private val accountInfo: AccountInfo,
    @Named("versionNameWithoutSuffix") private val version: String,
    @Named("mainDeviceCapabilities") private val capabilities: Provider<Capabilities>
) {
    class SessionRequest(val session: String?, val request: Request)

    @Volatile
    private var token: String? = null

    /**
     * A session from a log-in done elsewhere (the log-in screen).
     */
    fun setToken(session: String) {
        token = session
    }

    @Synchronized
    fun addSessionId(request: Request, isRetryAfterSessionExpired: Boolean): Result<SessionRequest> {
        val session = token ?: when (val login = login()) {
            is Result.Success -> login.response.also { token = it }
            is Result.Failure -> return login.transform()
        }
        if (isRetryAfterSessionExpired) Timber.d("#Api retrying with a new session")
        val url = request.url.newBuilder().setQueryParameter(SESSION_PARAMETER, session).build()
        return Result.Success(SessionRequest(session, request.newBuilder().url(url).build()))
    }

    private fun login(): Result<String> {
        val user = accountInfo.toUser() ?: return Result.Failure(NotLoggedInException())
        return try {
            val login = api.get().deviceLogin(user.deviceId, user.password, version, capabilities.get().capabilities)
            Result.Success(runBlocking { login.awaitFirst() })
        } catch (e: Throwable) {
            Result.Failure(e)
        }
    }

    /**
     * Drops the cached session if it is still the one given (any session when null).
     */
    @Synchronized
    fun invalidateToken(sessionId: String? = null) {
        if (sessionId == null || sessionId == token) token = null
    }

    companion object {
        const val SESSION_PARAMETER = "session"
    }
}
