/*
 * Wraps DetailContentMetadata as a composable LazyItemScope lambda, so a lazy list can add it as a
 * single item; the scope receiver goes unused and data and view model pass straight through.
 */
package cz.garrolix.android.screens.detail.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import cz.garrolix.android.entities.content.Content
import cz.garrolix.android.screens.detail.DetailRootViewModel

private class DetailContentMetadataItem(
    private val data: Content,
    private val viewModel: DetailRootViewModel
) : @Composable LazyItemScope.() -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        DetailContentMetadata(data, viewModel)
    }
}
