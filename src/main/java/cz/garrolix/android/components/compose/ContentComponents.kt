/*
 * Compose building blocks for content screens: a collector of one-off events, snackbar placement,
 * a live channel tile with a progress bar for the programme on air, and a poster card. Images come
 * from GlideImage, and each caller passes in its own texts, colours and click handlers.
 */
package cz.garrolix.android.components.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi
import com.bumptech.glide.integration.compose.GlideImage
import cz.garrolix.android.common.translations.StringProvider
import cz.garrolix.android.common.translations.Translation
import cz.garrolix.android.entities.content.Content
import cz.garrolix.android.screens.detail_old.ShadowOverlayUtils
import kotlinx.coroutines.flow.Flow
import theme.Gray100
import theme.Gray200
import theme.Gray900

/**
 * Runs action for each value of a flow of one-off events (errors, messages) while composed.
 */
@Composable
fun <T> SingleEvent(flow: Flow<T>, action: suspend (T) -> Unit) {
    // Keyed on the flow, so a new flow instance cancels the old collection and starts a new one,
    // and leaving composition cancels it. Because action suspends, the next value waits until it
    // returns.
    LaunchedEffect(flow) {
        flow.collect { action(it) }
    }
}

/**
 * The snackbars of a screen, at the bottom of its box.
 */
@Composable
fun CustomSnackBar(scope: BoxScope, state: SnackbarHostState) {
    // Modifier.align can only be used inside BoxScope, which is why it goes through scope.run.
    SnackbarHost(state, scope.run { Modifier.align(Alignment.BottomCenter) })
}

/**
 * A live channel: its logo, the programme on air and how far it has got at secondsNow.
 */
@OptIn(ExperimentalGlideComposeApi::class)
@Composable
fun Channel(content: Content, onClick: () -> Unit, secondsNow: Float) {
    // Milliseconds divided by 1000f give seconds, the same unit as secondsNow. The result is null
    // when the programme or its time is missing.
    val start = content.program?.startTime?.millis?.div(1000f)
    val end = content.program?.endTime?.millis?.div(1000f)
    Column(Modifier.width(120.dp).clickable(onClick = onClick)) {
        // The dark 16:9 background shows behind the logo until it loads, or when there is none.
        GlideImage(content.image, content.title, Modifier.fillMaxWidth().aspectRatio(16f / 9).background(Gray900))
        // Falls back to the content title, then to an empty string.
        Text(content.program?.title ?: content.title.orEmpty(), color = Gray100, fontSize = 13.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
        // Requiring end > start avoids dividing by zero or by a negative span; without it no bar
        // is shown.
        if (start != null && end != null && end > start) {
            // For example, start 1000, end 4600 and now 2800 give 1800/3600 = 0.5. A time before
            // the start clamps to 0 and one after the end clamps to 1. The lambda is read when the
            // bar draws.
            LinearProgressIndicator({ ((secondsNow - start) / (end - start)).coerceIn(0f, 1f) }, Modifier.fillMaxWidth())
        }
    }
}

/**
 * A poster with its caption (unless hideTitle), a "not available" label for an item that cannot
 * be played, and the watched share when progress is given.
 */
@OptIn(ExperimentalGlideComposeApi::class)
@Composable
fun Poster(
    content: Content,
    onClick: (Content) -> Unit,
    width: Dp,
    shadowOverlayUtils: ShadowOverlayUtils,
    stringProvider: StringProvider,
    hideTitle: Boolean,
    progress: Float? = null
) {
    // The clip rounds the cropped image's corners, and a tap anywhere on the 2:3 card passes the
    // content to onClick.
    Box(Modifier.width(width).aspectRatio(2f / 3).clip(RoundedCornerShape(4.dp)).background(Gray900).clickable { onClick(content) }) {
        GlideImage(content.image, content.title, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
        // The caption column sits at the bottom over the shadow, so the text stays readable on
        // light images.
        Column(Modifier.align(Alignment.BottomStart).fillMaxWidth().background(shadowOverlayUtils.shadow).padding(8.dp)) {
            // The label appears only when legacyPlayable exists and cannot be played; with a null
            // playable it does not appear.
            if (content.legacyPlayable?.canBePlayed == false) {
                Text(stringProvider.translate(Translation.NOT_AVAILABLE), color = Gray200, fontSize = 11.sp)
            }
            if (!hideTitle) {
                Text(content.title.orEmpty(), color = Gray100, fontSize = 13.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
            }
            // Progress is drawn as the fraction given, without clamping here.
            progress?.let { LinearProgressIndicator({ it }, Modifier.fillMaxWidth()) }
        }
    }
}
