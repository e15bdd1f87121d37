/*
 * Implements the (message, keepHidden) hide callback against the fragment and closes its marketing
 * message box using the given anchored drag state.
 */
@file:OptIn(ExperimentalFoundationApi::class)

package cz.garrolix.android.screens.home

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.gestures.AnchoredDraggableState

import cz.garrolix.android.entities.marketing_messages.MarketingMessage

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class DismissMarketingMessageAction(
    private val fragment: HomeScreenFragment,
    private val scope: CoroutineScope,
    private val dragState: AnchoredDraggableState<HomeScreenFragment.DragAnchor>
) : (MarketingMessage?, Boolean) -> Unit {
    override fun invoke(marketingMessage: MarketingMessage?, keepHidden: Boolean) {
        // Permanently discard the message only when asked to; the box is closed either way
        if (keepHidden) {
            fragment.viewModel.discardOverlayMessage(marketingMessage)
        }
        // Closing runs in a coroutine launched on the given scope, so invoke returns before the
        // box has finished closing.
        scope.launch {
            fragment.closeMarketingMessageBox(dragState)
        }
    }
}
