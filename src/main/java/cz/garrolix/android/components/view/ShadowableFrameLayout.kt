package cz.garrolix.android.components.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * The root of a recording row: a frame that casts a shadow.
 */
class ShadowableFrameLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    init {
        elevation = 4 * resources.displayMetrics.density
    }
}
