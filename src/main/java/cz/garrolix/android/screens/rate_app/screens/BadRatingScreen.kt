/*
 * Shows what follows a low rating: a headline, a message and a close button, with a route to email
 * support when an address is given. supportEmail picks which translated message is shown and
 * whether the open-mail button appears. Both the clickable part of the message and that button
 * call openEmailOnClick, and the close button calls closeOnClick.
 */
package cz.garrolix.android.screens.rate_app.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garrolix.android.components.PrimaryButton
import com.garrolix.android.components.PrimaryButtonColor
import com.garrolix.android.components.PrimaryButtonTransparent
import cz.garrolix.android.R
import cz.garrolix.android.common.translations.StringProvider
import cz.garrolix.android.common.translations.Translation
import cz.garrolix.android.common.translations.tr
import cz.garrolix.android.components.compose.PartClickableText
import theme.gray100
import theme.gray200

@Composable
fun BadRatingScreen(
    stringProvider: StringProvider,
    openEmailOnClick: () -> Unit,
    closeOnClick: () -> Unit,
    supportEmail: String?,
) {
    // A null address and an empty string both count as having no address.
    val hasSupportEmail = !supportEmail.isNullOrEmpty()
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = tr(stringProvider, Translation.RATE_APP_NOT_GOOD_HEADLINE),
            modifier = Modifier.padding(horizontal = 105.dp),
            color = gray100,
            fontSize = 24.sp,
            fontWeight = FontWeight.W700,
            textAlign = TextAlign.Center,
        )

        val messageText = if (hasSupportEmail) {
            // The elvis only satisfies the nullable type; inside this branch the address is
            // present and goes into the email variant of the message.
            tr(stringProvider, Translation.RATE_APP_NOT_GOOD_DESCRIPTION_EMAIL, supportEmail ?: "")
        } else {
            tr(stringProvider, Translation.RATE_APP_NOT_GOOD_DESCRIPTION)
        }

        // supportEmail is passed as the clickable part of the message and is paired with
        // openEmailOnClick.
        PartClickableText(
            modifier = Modifier
                .padding(top = 16.dp)
                .padding(horizontal = 16.dp),
            text = messageText,
            clickableText = supportEmail,
            style = TextStyle(
                color = gray200,
                fontSize = 16.sp,
                fontWeight = FontWeight.W400,
                textAlign = TextAlign.Center,
            ),
            onClick = openEmailOnClick,
        )

        if (hasSupportEmail) {
            // The mail button exists only when an address is present.
            PrimaryButton(
                modifier = Modifier.padding(top = 64.dp),
                labelText = tr(stringProvider, Translation.RATE_APP_OPEN_MAIL),
                onClick = openEmailOnClick,
                colors = PrimaryButtonColor.Primary(colorResource(id = R.color.brand)),
            )
        }
        // The close button uses 16 dp below the mail button; without that button it takes the same
        // 64 dp gap the mail button would have had.
        PrimaryButtonTransparent(
            modifier = Modifier.padding(top = if (hasSupportEmail) 16.dp else 64.dp),
            labelText = tr(stringProvider, Translation.CLOSE),
            onClick = closeOnClick,
            colors = PrimaryButtonColor.Secondary,
            enabled = true,
        )
    }
}
