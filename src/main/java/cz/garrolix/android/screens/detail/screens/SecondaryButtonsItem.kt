/*
 * Renders one secondary action button per index, choosing an animated or a static button by which
 * icon the entry carries. Click handlers are remembered per entry, so recomposition reuses them
 * until the entry changes.
 */
package cz.garrolix.android.screens.detail.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import cz.garrolix.android.components.compose.SecondaryButton
import cz.garrolix.android.components.compose.AnimatedSecondaryButton
import cz.garrolix.android.screens.detail_old.buttons.DetailButton

class SecondaryButtonsItem(
    private val items: List<DetailButton.ContentSecondaryButton>,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        val title = "${item.name}"
        val animatedIcon = item.iconAnimated
        val icon = item.icon
        // animateItemPlacement is only reachable on LazyItemScope, hence the with(scope) block; it
        // animates the button when its position in the list changes.
        val modifier = with(scope) { Modifier.animateItemPlacement() }

        // The animated icon wins when both icons are set; when neither is set, nothing is drawn
        // for this index.
        if (animatedIcon != null) {
            AnimatedSecondaryButton(
                modifier = modifier,
                title = title,
                animatedIcon = animatedIcon,
                onClick = remember(item) { SecondaryButtonAnimatedClick(item) },
            )
        } else {
            if (icon != null) {
                SecondaryButton(
                    modifier = modifier,
                    title = title,
                    icon = icon,
                    onClick = remember(item) { SecondaryButtonClick(item) },
                )
            }
        }
    }
}
