/*
 * Wraps the Header composable as one lazy-list item; the class is the item lambda itself and
 * ignores its LazyItemScope.
 */
package cz.garrolix.android.screens.detail.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import cz.garrolix.android.entities.content.Content

private class DetailScreenHeaderItem(private val data: Content) : @Composable LazyItemScope.() -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        Header(data)
    }
}
