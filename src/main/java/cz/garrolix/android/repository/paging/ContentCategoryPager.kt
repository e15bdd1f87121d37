package cz.garrolix.android.repository.paging

import androidx.paging.InvalidatingPagingSourceFactory
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.PagingSource
import androidx.paging.PagingState
import androidx.paging.filter
import cz.garrolix.android.api_content.ContentResult
import cz.garrolix.android.entities.content.Content
import cz.garrolix.android.repository.ContentRepository
import dagger.assisted.Assisted
import dagger.assisted.AssistedFactory
import dagger.assisted.AssistedInject
import java.util.Collections
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Pages the items of one content category, initPageCount at a time; invalidate the factory to
 * load them again.
 */
class ContentCategoryPager @AssistedInject constructor(
    contentRepository: ContentRepository,
    @Assisted categoryId: String,
    @Assisted initPageCount: Int,
    @Assisted isAutoRefreshable: Boolean,
    @Assisted initSource: CategoryPagingInitSource
) {
    val pagingSourceFactory = InvalidatingPagingSourceFactory {
        ContentCategoryPagingSource(contentRepository, categoryId, isAutoRefreshable, initSource)
    }

    val pager = Pager(PagingConfig(initPageCount, initialLoadSize = initPageCount, enablePlaceholders = false), null, pagingSourceFactory)

    @AssistedFactory
    interface Factory {
        fun create(categoryId: String, initPageCount: Int, isAutoRefreshable: Boolean, initSource: CategoryPagingInitSource): ContentCategoryPager
    }
}

/**
 * Keys are item offsets. The first page comes from the init source when it holds the category.
 */
class ContentCategoryPagingSource(
    private val contentRepository: ContentRepository,
    private val categoryId: String,
    private val isAutoRefreshable: Boolean,
    private val initSource: CategoryPagingInitSource
) : PagingSource<Int, Content>() {

    override fun getRefreshKey(state: PagingState<Int, Content>): Int? = null

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, Content> {
        val offset = params.key ?: 0
        val items = (if (offset == 0) initSource.firstPage(categoryId, isAutoRefreshable) else null)
            ?: when (val result = contentRepository.getCategory(categoryId, offset, params.loadSize)) {
                is ContentResult.Success -> result.data.subItems?.nodes.orEmpty()
                is ContentResult.Error -> return LoadResult.Error(IllegalStateException(result.errorData.errorMessage))
            }
        return LoadResult.Page(items, null, if (items.size < params.loadSize) null else offset + items.size)
    }
}

/**
 * Hands the paging sources the first page of each category from the home screen answer, so the
 * rows need no request of their own. An auto-refreshable row takes it once: its refreshes ask the
 * server.
 */
class CategoryPagingInitSource {
    private val firstPages = mutableMapOf<String, List<Content>>()

    @Synchronized
    fun setSections(sections: List<Content>) {
        firstPages.clear()
        sections.forEach { section -> section.id?.let { firstPages[it] = section.subItems?.nodes.orEmpty() } }
    }

    @Synchronized
    fun firstPage(categoryId: String, once: Boolean): List<Content>? =
        if (once) firstPages.remove(categoryId) else firstPages[categoryId]
}

/**
 * Leaves out items whose id came earlier in the same load.
 */
fun Flow<PagingData<Content>>.unique(): Flow<PagingData<Content>> = map { data ->
    val seen = Collections.synchronizedSet(HashSet<String>())
    data.filter { it.id == null || seen.add(it.id) }
}

/**
 * The pager of a category whose first page is already at hand (its subItems).
 */
fun ContentCategoryPager.Factory.create(category: Content, initPageCount: Int): ContentCategoryPager =
    create(category.id.orEmpty(), initPageCount, false, CategoryPagingInitSource().apply { setSections(listOf(category)) })
