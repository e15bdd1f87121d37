/*
 * Builds the more-info page of a content detail in code, without a layout: a padded text view
 * inside a scroll view. It finds the nearest RootDetailContentFragment among its ancestors and
 * reads the detail from that fragment's shared view model only once, when the view is created.
 */
package cz.garrolix.android.screens.detail_content

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import cz.garrolix.android.R

/**
 * The whole text of the detail shown (its title and description).
 */
class MoreInfoDetailContentFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // first() throws when no ancestor is a RootDetailContentFragment, so this fragment must be
        // nested inside one.
        val root = generateSequence(parentFragment) { it.parentFragment }.filterIsInstance<RootDetailContentFragment>().first()
        val content = ViewModelProvider(root)[RootDetailContentViewModel::class.java].contentValue
        val text = TextView(requireContext()).apply {
            setPadding(48, 48, 48, 48)
            setTextColor(ContextCompat.getColor(context, R.color.detail_text))
            // Null parts are dropped before joining, so a detail with only a description shows
            // just that, and no detail gives empty text.
            text = listOfNotNull(content?.title, content?.description).joinToString("\n\n")
        }
        return ScrollView(requireContext()).apply {
            setBackgroundColor(ContextCompat.getColor(context, R.color.detail_background))
            addView(text)
        }
    }
}
