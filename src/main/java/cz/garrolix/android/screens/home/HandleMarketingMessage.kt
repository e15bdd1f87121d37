/*
 * Keeps the marketing message box in step with the current message. A null value closes the box
 * through the drag state. A present message opens the box and then starts the timer for that
 * message.
 */
@file:OptIn(ExperimentalFoundationApi::class)

package cz.garrolix.android.screens.home

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.gestures.AnchoredDraggableState
import androidx.compose.runtime.State
import cz.garrolix.android.entities.marketing_messages.MarketingMessage
import cz.garrolix.android.screens.home.HomeScreenFragment.DragAnchor

internal suspend fun HomeScreenFragment.handleMarketingMessage(
    marketingMessage: State<MarketingMessage?>,
    dragState: AnchoredDraggableState<DragAnchor>
) {
    val message = marketingMessage.value
    if (message == null) {
        closeMarketingMessageBox(dragState)
    } else {
        openMarketingMessageBox(dragState)
        setMarketingMessageTimer(message)
    }
}
