package cz.garrolix.android.repository

import cz.garrolix.android.api_content.ContentResult
import cz.garrolix.android.entities.content.Content
import cz.garrolix.android.entities.content.SearchContent
import cz.garrolix.android.entities.playable.Playable
import cz.garrolix.androidapi.Api
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CancellationException
import timber.log.Timber

/**
 * The content API: the home screen rows and the pages of a row.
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

    suspend fun search(query: String): ContentResult<SearchContent> = result { api.searchContent(query) }

    /**
     * A channel item plays live, a programme item from its start.
     */
    fun createLegacyLivePlayable(content: Content): Playable =
        requireNotNull(content.legacyPlayable) { "Content ${content.id} has nothing to play" }

    private suspend fun <T> result(call: suspend () -> T): ContentResult<T> = try {
        ContentResult.Success(call())
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Timber.w(e, "Content")
        ContentResult.Error(ContentResult.ErrorData(e.message ?: e.toString()))
    }
}
