/*
 * Shows a headline and three stacked buttons and hands each tap to a callback; the screen holds no
 * state of its own. Only the third button depends on state, which chooses both its label and the
 * value passed on dismissal.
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
import cz.garrolix.android.screens.rate_app.RateScreenState
import theme.gray100

/**
 * Asks how the user likes the app: great, not great, or dismiss (later while allowed, else never).
 */
@Composable
fun RatingScreen(
    state: RateScreenState.Rating,
    stringProvider: StringProvider,
    goodAction: () -> Unit,
    notGoodAction: () -> Unit,
    dismissAction: (allowLater: Boolean) -> Unit,
) {
    // Fills the width and centres the children, stacked from the top; spacing comes from each
    // child's top padding.
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = stringProvider.tr(Translation.RATE_APP_HEADLINE),
            modifier = Modifier.padding(horizontal = 32.dp),
            color = gray100,
            fontSize = 24.sp,
            fontWeight = FontWeight.W700,
            textAlign = TextAlign.Center,
        )
        // The only brand-coloured button, 48.dp below the headline.
        PrimaryButton(
            modifier = Modifier.padding(top = 48.dp),
            labelText = stringProvider.tr(Translation.RATE_APP_GREAT),
            onClick = goodAction,
            colors = PrimaryButtonColor.Primary(colorResource(id = R.color.brand)),
        )
        // Styled like the dismiss button below, 16.dp apart.
        PrimaryButtonTransparent(
            modifier = Modifier.padding(top = 16.dp),
            labelText = stringProvider.tr(Translation.RATE_APP_NOT_GREAT),
            onClick = notGoodAction,
            colors = PrimaryButtonColor.Secondary,
        )
        // Label and callback argument both come from allowLater: true shows the later label and
        // calls dismissAction(true); false shows the never label and calls dismissAction(false).
        PrimaryButtonTransparent(
            modifier = Modifier.padding(top = 16.dp),
            labelText = stringProvider.tr(if (state.allowLater) Translation.RATE_APP_LATER else Translation.RATE_APP_NEVER),
            onClick = { dismissAction(state.allowLater) },
            colors = PrimaryButtonColor.Secondary,
        )
    }
}
