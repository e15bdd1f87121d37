package cz.garrolix.android.components.compose

import androidx.compose.foundation.text.ClickableText
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration

/**
 * The text with its part clickableText underlined; a tap on that part calls onClick. Without the
 * part (null, empty or not in the text) the text is plain.
 */
@Composable
fun PartClickableText(
    modifier: Modifier = Modifier,
    text: String,
    clickableText: String?,
    style: TextStyle,
    onClick: () -> Unit,
) {
    val start = if (clickableText.isNullOrEmpty()) -1 else text.indexOf(clickableText)
    val end = start + clickableText.orEmpty().length
    val annotated = buildAnnotatedString {
        append(text)
        if (start >= 0) {
            addStyle(SpanStyle(fontWeight = FontWeight.W700, textDecoration = TextDecoration.Underline), start, end)
        }
    }
    ClickableText(text = annotated, modifier = modifier, style = style) { offset ->
        if (start >= 0 && offset in start until end) onClick()
    }
}
