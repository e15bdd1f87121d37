/*
 * Maps the anchored drag state's offset to a vertical IntOffset, with x always 0 and y rounded to
 * whole pixels, so 12.6 gives 13. requireOffset throws until the state's offset is initialized.
 */
@file:OptIn(ExperimentalFoundationApi::class)

package cz.garrolix.android.screens.home

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.gestures.AnchoredDraggableState
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset

import kotlin.math.roundToInt

internal class MarketingMessageOffset(
    private val state: AnchoredDraggableState<HomeScreenFragment.DragAnchor>
) : (Density) -> IntOffset {
    override fun invoke(density: Density): IntOffset {
        return IntOffset(
            0,
            state.requireOffset().roundToInt()
        )
    }
}
