package cz.garrolix.androidapi.request

import cz.garrolix.androidapi.exception.ServerResponseCodeException
import cz.garrolix.androidapi.model.Result
import javax.inject.Inject
import javax.inject.Singleton
import okhttp3.OkHttpClient
import okhttp3.Request
import org.joda.time.DateTime

/**
 * Sends a request and reads its body: an HTTP error code or an I/O error is a Failure.
 */
@Singleton
class RawRequestExecutor @Inject constructor(private val okHttpClient: OkHttpClient) {

    fun executeRawRequest(request: Request): Result<String> = executeRawRequest(request) { body, _ -> body }

    /**
     * transform gets the body and the server's time of the answer (its Date header, if any).
     */
    fun <R> executeRawRequest(request: Request, transform: (body: String, serverTime: DateTime?) -> R): Result<R> =
        try {
            okHttpClient.newCall(request).execute().use { response ->
                if (!response.isSuccessful) {
                    Result.Failure(ServerResponseCodeException(response.code))
                } else {
                    val serverTime = response.headers.getDate("Date")?.let { DateTime(it) }
                    Result.Success(transform(response.body?.string().orEmpty(), serverTime))
                }
            }
        } catch (e: java.io.IOException) {
            Result.Failure(e)
        }
}
