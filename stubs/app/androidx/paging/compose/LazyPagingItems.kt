// Stand-in for androidx.paging:paging-compose: its only served builds (3.4.0 and later) are made for a newer Compose
// runtime and fail inside composition on the 1.6.5 runtime that the app's Compose calls need. The members the app calls.
package androidx.paging.compose

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.paging.ItemSnapshotList
import androidx.paging.PagingData
import androidx.paging.PagingDataEvent
import androidx.paging.PagingDataPresenter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest

/**
 * The items of a paged flow for a lazy list; reading an index lets the pager load around it.
 */
class LazyPagingItems<T : Any> internal constructor(private val flow: Flow<PagingData<T>>) {
    private val presenter = object : PagingDataPresenter<T>(Dispatchers.Main) {
        override suspend fun presentPagingDataEvent(event: PagingDataEvent<T>) {
            items = snapshot()
        }
    }

    private var items: ItemSnapshotList<T> by mutableStateOf(ItemSnapshotList(0, 0, emptyList()))

    val itemCount: Int get() = items.size

    operator fun get(index: Int): T? {
        presenter[index]
        return items[index]
    }

    fun refresh() = presenter.refresh()

    internal suspend fun collect() = flow.collectLatest { presenter.collectFrom(it) }
}

@Composable
fun <T : Any> Flow<PagingData<T>>.collectAsLazyPagingItems(): LazyPagingItems<T> {
    val items = remember(this) { LazyPagingItems(this) }
    LaunchedEffect(items) { items.collect() }
    return items
}
