/*
 * Renders a permission sheet in a single centered column: a looping Lottie animation, an optional
 * title, a description, one CheckButton per permission item and a close button. The caller
 * supplies all data and callbacks. PermissionContext picks between a titled layout with the single
 * description for GENERAL and a layout with no title and the multi description otherwise. Taps go
 * straight to each item's onClick and to closeOnClick, so the composable keeps no state of its own
 * beyond the remembered animation composition.
 */
package cz.garrolix.android.screens.permission.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.LottieConstants
import com.airbnb.lottie.compose.rememberLottieComposition
import com.garrolix.android.components.PrimaryButtonColor
import com.garrolix.android.components.PrimaryButtonTransparent
import cz.garrolix.android.R
import cz.garrolix.android.common.translations.StringProvider
import cz.garrolix.android.common.translations.Translation
import cz.garrolix.android.common.translations.tr
import cz.garrolix.android.components.compose.CheckButton
import cz.garrolix.android.screens.permission.PermissionContext
import cz.garrolix.android.screens.permission.PermissionItem
import theme.gray100
import theme.gray200

@Composable
fun PermissionScreen(
    stringProvider: StringProvider,
    permissionContext: PermissionContext,
    permissionItems: List<PermissionItem>,
    closeOnClick: () -> Unit,
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {

        // rememberLottieComposition loads the raw resource asynchronously and keeps it across
        // recompositions. Its value stays null until loading finishes, and LottieAnimation draws
        // nothing while the composition is null.
        val assetLottie = rememberLottieComposition(spec =
        LottieCompositionSpec.RawRes(resId = R.raw.marketing_messages_empty_state_anim)
        )
        // Padding is applied inside the 150 dp size, so the content box is 150 by 118 dp.
        // scale(1.75f) only enlarges what is drawn, so the animation can spill past that box
        // without taking more layout space.
        LottieAnimation(
            composition = assetLottie.value,
            modifier = Modifier
                .size(150.dp)
                .padding(top = 32.dp)
                .scale(1.75f),
            iterations = LottieConstants.IterateForever,
            alignment = Alignment.Center,
        )

        // Only the GENERAL context shows a title. Every other context starts directly with the
        // description below the animation.
        if (permissionContext == PermissionContext.GENERAL) {
            Text(
                modifier = Modifier
                    .padding(top = 44.dp)
                    .padding(horizontal = 32.dp),
                text = stringProvider.tr(Translation.NOTIFICATIONS_SHEET_TITLE),
                color = gray100,
                fontSize = 24.sp,
                fontWeight = FontWeight.W700,
                textAlign = TextAlign.Center,
            )
        }

        // GENERAL uses the single-variant description text, and every other PermissionContext
        // value uses the multi-variant one.
        val descriptionTranslation = if (permissionContext == PermissionContext.GENERAL) {
            Translation.NOTIFICATIONS_SHEET_DESCRIPTION_SINGLE
        } else {
            Translation.NOTIFICATIONS_SHEET_DESCRIPTION_MULTI
        }
        Text(
            modifier = Modifier
                .padding(top = 16.dp)
                .padding(horizontal = 32.dp),
            text = stringProvider.tr(descriptionTranslation),
            color = gray200,
            fontSize = 16.sp,
            fontWeight = FontWeight.W400,
            textAlign = TextAlign.Center,
        )

        // The first button gets 48 dp of top padding to separate the list from the description,
        // and each later one gets 8 dp. With an empty list no buttons appear, and the close button
        // follows the description directly.
        permissionItems.forEachIndexed { index, permissionData ->
            CheckButton(
                modifier = Modifier.padding(
                    top = if (index == 0) { 48.dp } else { 8.dp },
                ),
                request = permissionData.onClick,
                text = permissionData.title,
                isGranted = permissionData.isChecked,
                stringProvider = stringProvider,
            )
        }

        // enabled is fixed to true, so the sheet can be closed whatever state the items are in.
        PrimaryButtonTransparent(
            modifier = Modifier.padding(top = 48.dp),
            text = stringProvider.tr(Translation.CLOSE),
            onClick = closeOnClick,
            color = PrimaryButtonColor.Secondary,
            enabled = true,
        )
    }
}
