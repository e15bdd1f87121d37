/*
 * Wraps DetailDescription as one lazy-list item: a composable LazyItemScope lambda that ignores
 * its scope receiver.
 */
package cz.garrolix.android.screens.detail.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

private class DetailDescriptionItem(
    private val description: String,
) :
    @Composable LazyItemScope.() -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        DetailDescription(description, 3)
    }
}
