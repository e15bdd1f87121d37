package cz.garrolix.android.mobile.core.util

import android.content.Context
import android.graphics.Color
import androidx.annotation.StyleRes
import javax.inject.Inject
import dagger.hilt.android.qualifiers.ActivityContext

/**
 * Reads values out of styles: the colour a style gives a text or a view.
 */
class StyledResourceProvider @Inject constructor(@ActivityContext private val context: Context) {

    /**
     * The android:textColor of the style, as a colour value.
     */
    fun getTextColorResource(@StyleRes style: Int): Int = colorOf(style, android.R.attr.textColor)

    /**
     * The android:color of the style, as a colour value.
     */
    fun getGenericColorResource(@StyleRes style: Int): Int = colorOf(style, android.R.attr.color)

    private fun colorOf(@StyleRes style: Int, attr: Int): Int {
        val values = context.obtainStyledAttributes(style, intArrayOf(attr))
        try {
            return values.getColor(0, Color.BLACK)
        } finally {
            values.recycle()
        }
    }
}
