/*
 * Renders the more-info secondary action as one lazy-list item: a transparent button in the
 * Secondary color, padded 8 dp from above, with a right chevron icon after its title.
 */
package cz.garrolix.android.screens.detail.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import com.garrolix.android.components.PrimaryButtonColor
import com.garrolix.android.components.PrimaryButtonTransparent

import cz.garrolix.android.R
import cz.garrolix.android.screens.detail_old.buttons.DetailButton

private class SecondaryInfoButtonItem(
    private val secondaryButtonMoreInfo: DetailButton.ContentSecondaryButton,
) : @Composable LazyItemScope.() -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        PrimaryButtonTransparent(
            modifier = Modifier.padding(top = 8.dp),
            title = "${secondaryButtonMoreInfo.name}",
            onClick =
                remember(secondaryButtonMoreInfo) {
                    // Remembered with the button entry as key, so the same click handler survives
                    // recomposition and is rebuilt only when a different entry is passed in.
                    SecondaryInfoButtonClick(
                        secondaryButtonMoreInfo,
                    )
                },
            color = PrimaryButtonColor.Secondary,
            iconRight = painterResource(id = R.drawable.ic_chevron_right),
        )
    }
}
