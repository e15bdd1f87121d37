@file:OptIn(ExperimentalFoundationApi::class)

package cz.garrolix.android.screens.home

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.gestures.DraggableAnchorsConfig
import cz.garrolix.android.screens.home.HomeScreenFragment.DragAnchor

internal fun HomeScreenFragment.dragAnchors(config: DraggableAnchorsConfig<DragAnchor>) {
    // Only two anchors, so the drag state settles at messageHiddenOffset or 0f.
    with(config) {
        DragAnchor.Start at messageHiddenOffset
        DragAnchor.End at 0f
    }
}
