/*
 * Shows a season picker as one lazy-list item only when the view model holds more than one season;
 * otherwise it reserves a 24 dp gap in its place.
 */
package cz.garrolix.android.screens.detail.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import cz.garrolix.android.screens.detail.DetailRootViewModel
import cz.garrolix.android.screens.detail.wrappers.Season

private class SelectSeasonItem(
    private val viewModel: DetailRootViewModel,
    private val selectedSeason: Season,
) : @Composable LazyItemScope.() -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        val seasonCount = viewModel.seasons.value.size
        if (seasonCount > 1) {
            // The label is the selected season's short title, or an empty string when that chain
            // yields null; with 3 seasons this branch runs, with 1 the spacer does.
            SelectSeasonButton(
                selectedSeason.selectedSeason.showMeta?.shortTitle ?: "",
                onClick = SelectSeasonClick(viewModel),
            )
        } else {
            Spacer(modifier = Modifier.height(24.dp))
        }
    }
}
