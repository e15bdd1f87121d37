// Stand-in for the maker's non-public Compose kit (com.garrolix.android.components): the buttons the app calls, under each
// parameter name its callers use; the filled one is the app's own cz.garrolix.android.components.compose.PrimaryButton.
package com.garrolix.android.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import theme.Gray900
import theme.white

sealed class PrimaryButtonColor(val backgroundColor: Color) {
    class Primary(backgroundColor: Color) : PrimaryButtonColor(backgroundColor)
    object Secondary : PrimaryButtonColor(Gray900)
}

@Composable
fun PrimaryButton(
    modifier: Modifier = Modifier,
    labelText: String,
    onClick: () -> Unit,
    colors: PrimaryButtonColor,
) = cz.garrolix.android.components.compose.PrimaryButton(
    modifier = modifier,
    text = labelText,
    onClick = onClick,
    containerColor = colors.backgroundColor,
)

/**
 * An outlined button with a transparent background, the border and label in white.
 */
@Composable
fun PrimaryButtonTransparent(
    modifier: Modifier = Modifier,
    text: String? = null,
    labelText: String? = null,
    title: String? = null,
    onClick: () -> Unit,
    color: PrimaryButtonColor? = null,
    colors: PrimaryButtonColor? = null,
    enabled: Boolean = true,
    iconRight: Painter? = null,
) = OutlinedButton(
    onClick = onClick,
    enabled = enabled,
    modifier = modifier.fillMaxWidth().height(56.dp).padding(horizontal = 16.dp),
    shape = RoundedCornerShape(12.dp),
    border = BorderStroke(1.dp, white),
) {
    Text(text = text ?: labelText ?: title.orEmpty(), fontSize = 16.sp, color = white, maxLines = 1)
    if (iconRight != null) {
        Spacer(modifier = Modifier.width(8.dp))
        Image(painter = iconRight, contentDescription = null, modifier = Modifier.size(20.dp))
    }
}
