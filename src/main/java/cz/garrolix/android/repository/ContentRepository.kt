package cz.garrolix.android.repository

import cz.garrolix.android.api_content.ContentResult
import cz.garrolix.android.entities.content.Content
import cz.garrolix.android.entities.content.ContentDoAction
import cz.garrolix.android.entities.playable.LivePlayable
import cz.garrolix.android.entities.playable.Playable
import cz.garrolix.androidapi.Api
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CancellationException
import timber.log.Timber

/**
 * The content API: the home screen rows and the pages of a row, the detail of an item and the
 * actions its buttons send.
 */
@Singleton
class ContentRepository @Inject constructor(private val api: Api) {

    /**
     * The rows with the first limit items of each, for the time from..to (epoch seconds).
     */
    suspend fun getHomeScreen(limit: Int, from: Float, to: Float): ContentResult<Content> =
        result { api.getHomeScreenContent(limit, from.toLong(), to.toLong()) }

    /**
     * The row with its items offset until offset + limit as subItems.
     */
    suspend fun getCategory(categoryId: String, offset: Int, limit: Int): ContentResult<Content> =
        result { api.getCategoryContent(categoryId, offset, limit) }

    suspend fun getDetail(contentId: String): ContentResult<Content> = result { api.getContentDetail(contentId) }

    suspend fun doAction(contentId: String, action: String): ContentResult<ContentDoAction> =
        result { api.doContentAction(contentId, action) }

    /**
     * The category with its first limit items.
     */
    suspend fun getCategoryContentResultWithPlayable(contentId: String, limit: Int): ContentResult<Content?> =
        getCategory(contentId, 0, limit)

    fun getDurationMs(content: Content): Long? = content.program?.duration?.millis

    /**
     * The watched share of the programme's length.
     */
    fun getStreamPositionMs(content: Content): Long? =
        content.watched?.position?.let { position -> getDurationMs(content)?.let { (it * position).toLong() } }

    fun createLegacyLivePlayable(content: Content): Playable? = content.channel?.let { LivePlayable(it) }

    /**
     * The guide's event id of a programme item; other items are known by their content id.
     */
    fun getLegacyEventId(content: Content): String = content.program?.eventId ?: content.id.orEmpty()

    private suspend fun <T> result(call: suspend () -> T): ContentResult<T> = try {
        ContentResult.Success(call())
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Timber.w(e, "Content")
        ContentResult.Error(ContentResult.ErrorData(e.message ?: e.toString()))
    }
}
