package cz.garrolix.android.mobile.media.player.exo

import android.content.Context
import android.view.TextureView

/**
 * The view a local player renders video into.
 */
class SurfaceRenderView(context: Context) : TextureView(context)
