/*
 * Returns a lambda that converts 10 dp to pixels with the given density.
 */
package cz.garrolix.android.screens.home

import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp

internal fun dragThresholdPx(density: Density): () -> Float = {
    with(density) { 10.dp.toPx() }
}
