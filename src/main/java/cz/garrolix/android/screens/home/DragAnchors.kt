package cz.garrolix.android.screens.home

import androidx.compose.foundation.gestures.DraggableAnchorsConfig
import cz.garrolix.android.screens.home.HomeScreenFragment.DragAnchor

internal fun HomeScreenFragment.dragAnchors(config: DraggableAnchorsConfig<DragAnchor>) {
    // Only two anchors, so the drag state settles at messageOpenOffset or 0f.
    config.at(DragAnchor.Start, messageOpenOffset)
    config.at(DragAnchor.End, 0f)
}
