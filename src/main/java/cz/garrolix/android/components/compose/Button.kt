/*
 * Renders a full-width, 56dp-tall Material 3 button with 12dp rounded corners and a single line of
 * white text, optionally followed by a small icon after an 8dp gap.
 */
package cz.garrolix.android.components.compose

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cz.garrolix.android.R
import theme.white

/**
 * The caller's modifier comes first in the chain, followed by the fixed full width, 56dp height
 * and 16dp horizontal padding.
 */
@Composable
fun PrimaryButton(
    modifier: Modifier = Modifier,
    text: String,
    onClick: () -> Unit,
    containerColor: Color,
    endIcon: Painter? = null
) {
    Button(
        onClick = onClick,
        modifier = modifier
            .fillMaxWidth()
            .height(56.dp)
            .padding(horizontal = 16.dp),
        shape = RoundedCornerShape(12.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = containerColor
        )
    ) {
        // With maxLines = 1, a long label is cut off instead of wrapping, so it cannot make the
        // button taller.
        Text(
            text = text,
            fontFamily = FontFamily(Font(R.font.kanit_medium)),
            fontSize = 16.sp,
            color = white,
            maxLines = 1
        )

        // When endIcon is null, neither the spacer nor the image is emitted, so no trailing gap is
        // left after the label.
        if (endIcon != null) {
            Spacer(modifier = Modifier.width(8.dp))
            // The content description is null, so accessibility services treat the icon as
            // decorative and announce only the label.
            Image(
                painter = endIcon,
                contentDescription = null,
                modifier = Modifier.size(20.dp)
            )
        }
    }
}
