package cz.garrolix.android.screens.detail_old

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The dark gradient under a poster's caption that keeps it readable on any picture.
 */
@Singleton
class ShadowOverlayUtils @Inject constructor() {
    val shadow: Brush = Brush.verticalGradient(listOf(Color.Transparent, Color.Black.copy(alpha = 0.8f)))
}
