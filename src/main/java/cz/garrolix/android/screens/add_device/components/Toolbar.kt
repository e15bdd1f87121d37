/*
 * Draws a 56dp toolbar row in Compose: a tappable left arrow, drawn as a Unicode character, not an
 * icon, and a one-line title, both white on Gray975.
 */
package cz.garrolix.android.screens.add_device.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cz.garrolix.android.util.extensions.clickableRipple
import theme.Gray975
import theme.White

/**
 * A back arrow and the title.
 */
@Composable
fun Toolbar(title: String, onBack: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().height(56.dp).background(Gray975),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Only the arrow reacts to taps, calling onBack through clickableRipple.
        Text(text = "\u2190", color = White, fontSize = 24.sp, modifier = Modifier.padding(horizontal = 16.dp).clickableRipple { onBack() })
        // maxLines = 1 keeps a long title from wrapping beyond the fixed 56dp height.
        Text(text = title, color = White, fontSize = 20.sp, maxLines = 1)
    }
}
