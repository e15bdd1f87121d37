package cz.garrolix.android.mobile.core.util

import android.content.Context
import android.graphics.Color
import androidx.annotation.StyleRes

/**
 * Colours read from a style with the context's theme: a style that holds the colour as
 * android:color (generic) or android:textColor (text appearance).
 */
class StyledResourceProvider(private val context: Context) {
    fun getGenericColorResource(@StyleRes style: Int): Int = read(style, android.R.attr.color)

    fun getTextColorResource(@StyleRes style: Int): Int = read(style, android.R.attr.textColor)

    private fun read(style: Int, attr: Int): Int {
        val values = context.obtainStyledAttributes(style, intArrayOf(attr))
        return try {
            values.getColor(0, Color.WHITE)
        } finally {
            values.recycle()
        }
    }
}
