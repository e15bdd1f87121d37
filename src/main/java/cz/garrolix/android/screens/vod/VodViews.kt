/*
 * Builds a vertical layout in code, with a progress bar above a scroll view that holds the rows
 * column. Callers toggle the bar with setLoading and add text rows with addRow, either into the
 * main column or into any layout passed as into.
 */
package cz.garrolix.android.screens.vod

import android.content.Context
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.content.ContextCompat
import cz.garrolix.android.R

/**
 * The VOD screens' plain views: a scrolling column of text rows under a progress bar.
 */
class VodList(context: Context) {
    val progressBar = ProgressBar(context)
    val rows = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
    val root = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        setBackgroundColor(ContextCompat.getColor(context, R.color.background))
        addView(progressBar)
        addView(ScrollView(context).apply { addView(rows) })
    }

    fun setLoading(loading: Boolean) {
        progressBar.visibility = if (loading) View.VISIBLE else View.GONE
    }

    /**
     * Headers use 20sp text and other rows 16sp; the padding is in pixels. A row is clickable only
     * when onClick is given. The new row is added to into and also returned.
     */
    fun addRow(text: CharSequence, header: Boolean = false, into: LinearLayout = rows, onClick: (() -> Unit)? = null): TextView =
        TextView(rows.context).apply {
            this.text = text
            setTextColor(ContextCompat.getColor(context, R.color.white))
            setTextSize(TypedValue.COMPLEX_UNIT_SP, if (header) 20f else 16f)
            setPadding(32, 24, 32, 24)
            onClick?.let { click -> setOnClickListener { click() } }
            into.addView(this)
        }
}
