package cz.garrolix.android

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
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

/**
 * The row of the options list under the view whose title (or button) is the text, once laid out.
 */
fun View.row(title: String): View {
    val list = findViewById<RecyclerView>(R.id.list)!!
    lateinit var found: View
    idleUntil {
        list.measure(0, 0); list.layout(0, 0, 1080, 20000)
        (0 until list.childCount).map { list.getChildAt(it) }
            .firstOrNull { it.findViewById<TextView>(R.id.title)?.text == title || (it.findViewById<TextView>(R.id.button)?.text == title) }
            ?.also { found = it } != null
    }
    return found
}
