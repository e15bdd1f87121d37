package cz.garrolix.androidapi.request

import cz.garrolix.androidapi.model.Result
import java.security.MessageDigest
import javax.inject.Inject
import javax.inject.Named
import okhttp3.Request

/**
 * Signs a request with the time and a SHA-256 hash of the payload, the time and the customization
 * id.
 */
class ApiRequestSigner @Inject constructor(@Named("customizationId") private val customizationId: String) {

    fun signRequest(request: Request, payload: String): Result<Request> {
        val time = (System.currentTimeMillis() / 1000).toString()
        val hash = MessageDigest.getInstance("SHA-256").digest("$payload$time$customizationId".toByteArray())
            .joinToString("") { "%02x".format(it) }
        val url = request.url.newBuilder().setQueryParameter("time", time).setQueryParameter("hash", hash).build()
        return Result.Success(request.newBuilder().url(url).build())
    }
}
