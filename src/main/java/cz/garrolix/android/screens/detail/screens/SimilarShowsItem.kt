/*
 * Renders the similar-shows strip as one lazy-list item: the category's title and items go to
 * ContentStrip with a click handler built on the view model, framed by fixed spacers.
 */
package cz.garrolix.android.screens.detail.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import cz.garrolix.android.screens.detail.DetailRootViewModel
import cz.garrolix.android.screens.detail.wrappers.SimilarShows

private class SimilarShowsItem(
    private val similarShowsCategory: SimilarShows,
    private val viewModel: DetailRootViewModel
) : @Composable LazyItemScope.() -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        // 32 dp above and 40 dp below separate the strip from the neighbouring sections.
        Spacer(modifier = Modifier.height(32.dp))
        ContentStrip(
            similarShowsCategory.title,
            similarShowsCategory.items,
            viewModel,
            SimilarShowClick(viewModel),
        )
        Spacer(modifier = Modifier.height(40.dp))
    }
}
