/*
 * Wraps SecondaryButtonsList as one lazy-list item, so the whole set of buttons occupies a single
 * slot rather than one slot per button.
 */
package cz.garrolix.android.screens.detail.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import cz.garrolix.android.screens.detail_old.buttons.DetailButton

private class SecondaryButtonsListItem(
    private val secondaryButtons: List<DetailButton.ContentSecondaryButton>,
) : @Composable LazyItemScope.() -> Unit {
    @Composable override fun invoke(scope: LazyItemScope) = SecondaryButtonsList(secondaryButtons)
}
