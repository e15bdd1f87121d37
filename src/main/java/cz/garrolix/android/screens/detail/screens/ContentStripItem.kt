/*
 * Renders one poster per index of a content list: each instance is itself a composable
 * LazyItemScope.(Int) -> Unit lambda, so a lazy list can use it directly as its per-index item
 * content.
 */
package cz.garrolix.android.screens.detail.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

import cz.garrolix.android.components.compose.Poster
import cz.garrolix.android.entities.content.Content
import cz.garrolix.android.screens.detail.DetailRootViewModel

class ContentStripItem(
    private val items: List<Content>,
    private val viewModel: DetailRootViewModel,
    private val openItem: (Content) -> Unit,
) :
    @Composable
    LazyItemScope.(Int) -> Unit {
    @Composable
    override operator fun invoke(scope: LazyItemScope, index: Int) {
        // An index outside items throws, so the lazy list's item count must match items.size.
        val item = items[index]

        Poster(
            item,
            openItem,
            110.dp,
            viewModel.shadowOverlayUtils,
            viewModel.stringProvider,
            true,
        )
    }
}
