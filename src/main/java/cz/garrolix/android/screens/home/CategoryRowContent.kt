/*
 * Emits one lazy-list item for each paging slot of a home-screen category row, drawing it as a
 * Channel tile in the favoriteChannels row and as a Poster in any other row. The extension at the
 * top builds a CategoryRowContent and applies it at once to the receiving scope. Every click goes
 * to the fragment's view model with the item, its category and its index.
 */
package cz.garrolix.android.screens.home

import androidx.compose.foundation.lazy.LazyListScope
import androidx.paging.compose.LazyPagingItems

import cz.garrolix.android.components.compose.Channel
import cz.garrolix.android.components.compose.Poster
import cz.garrolix.android.entities.content.Content

internal fun LazyListScope.categoryItems(paging: LazyPagingItems<Content>, category: Content, fragment: HomeScreenFragment) =
    CategoryRowContent(paging, category, fragment)(this)

internal class CategoryRowContent(
    private val pagingItems: LazyPagingItems<Content>,
    private val category: Content,
    private val fragment: HomeScreenFragment
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        scope.items(pagingItems.itemCount) { index ->
            val item = pagingItems[index]
            // A slot that has not loaded yet is null and renders nothing, while reading it through
            // pagingItems[index] can start the next page load.
            if (item != null && category.id == "favoriteChannels") {
                Channel(
                    item,
                    { fragment.viewModel.onItemClicked(item, category, index) },
                    fragment.viewModel.secondsNow
                )
            } else if (item != null) {
                // Only the "continue watching" row shows the watched position
                val progress = if (category.id == "continueWatching") item.watched?.position else null
                val onPlayClick = { _: Content -> fragment.viewModel.onItemClicked(item, category, index) }
                Poster(
                    item,
                    onPlayClick,
                    homeScreenItemWidth,
                    fragment.shadowOverlayUtils,
                    fragment.viewModel.stringProvider,
                    false,
                    progress
                )
            }
        }
    }
}
