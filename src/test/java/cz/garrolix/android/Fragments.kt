package cz.garrolix.android

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import org.robolectric.Robolectric

/**
 * Shows the fragment in a HiltTestActivity.
 */
fun <F : Fragment> showFragment(fragment: F): F = fragment.also {
    Robolectric.buildActivity(HiltTestActivity::class.java).setup().get()
        .supportFragmentManager.beginTransaction().add(android.R.id.content, it).commitNow()
}

/**
 * The shown texts under the view, in order.
 */
fun View.texts(): List<TextView> = when {
    this is TextView && isShown -> listOf(this)
    this is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
    else -> emptyList()
}

fun View.text(text: String): TextView = texts().first { it.text.toString() == text }
