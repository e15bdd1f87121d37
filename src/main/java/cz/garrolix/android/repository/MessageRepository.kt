/*
 * Fetches the user's marketing messages on the IO dispatcher and hands back the outcome as a
 * Result instead of throwing.
 */
package cz.garrolix.android.repository

import cz.garrolix.android.entities.marketing_messages.MarketingMessage
import cz.garrolix.androidapi.Api
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The user's marketing messages (the notifications of the right menu).
 */
@Singleton
class MessageRepository @Inject constructor(private val api: Api) {
    /**
     * runCatching turns a failed call into Result.failure; a successful result may still hold a
     * null list.
     */
    suspend fun getMarketingMessages(): Result<List<MarketingMessage>?> =
        withContext(Dispatchers.IO) { runCatching { api.getMarketingMessages() } }
}
