/*
 * A 56dp-high, full-width outlined button that stays enabled only until the permission is granted,
 * so request cannot fire again after that. disabledContentColor is also white, so the granted row
 * keeps its text colour.
 */
package cz.garrolix.android.components.compose

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cz.garrolix.android.common.translations.StringProvider
import theme.white

/**
 * A permission row: a button that asks for the permission, or, once granted, the same row
 * disabled with a check mark.
 */
@Composable
fun CheckButton(
    modifier: Modifier = Modifier,
    request: () -> Unit,
    text: String,
    isGranted: Boolean,
    stringProvider: StringProvider,
) {
    // The horizontal padding comes after the height and width, so the button and its border sit
    // 16dp in from each side.
    OutlinedButton(
        onClick = request,
        enabled = !isGranted,
        modifier = modifier.fillMaxWidth().height(56.dp).padding(horizontal = 16.dp),
        shape = RoundedCornerShape(12.dp),
        colors = ButtonDefaults.outlinedButtonColors(contentColor = white, disabledContentColor = white),
    ) {
        // The label is kept to one line, so a long text is cut off instead of pushing the check
        // mark onto a second line.
        Text(text = text, fontSize = 16.sp, maxLines = 1)
        if (isGranted) {
            // The spacer and check mark appear only when granted. With a null contentDescription,
            // screen readers skip the icon and read only the text.
            Spacer(modifier = Modifier.width(8.dp))
            Icon(Icons.Filled.Check, contentDescription = null, modifier = Modifier.size(20.dp))
        }
    }
}
