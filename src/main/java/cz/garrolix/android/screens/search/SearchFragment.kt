/*
 * Builds the search screen in code: a text field on top of a list whose rows are rebuilt from the
 * view model's results on every emission. Typing sends the trimmed query to the view model; a
 * channel or live row plays its content and any other row opens its detail.
 */
package cz.garrolix.android.screens.search

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.core.content.ContextCompat
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import cz.garrolix.android.R
import cz.garrolix.android.entities.content.ChannelEdge
import cz.garrolix.android.entities.content.LiveEdge
import cz.garrolix.android.screens.vod.VodList
import dagger.hilt.android.AndroidEntryPoint

/**
 * Search as you type: the results in sections; a channel or programme plays, the rest opens its
 * detail.
 */
@AndroidEntryPoint(Fragment::class)
class SearchFragment : Hilt_SearchFragment() {
    private val viewModel: SearchViewModel by viewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val list = VodList(inflater.context)
        list.setLoading(false)
        val query = EditText(inflater.context).apply {
            // Setting an id lets the framework save and restore the typed text.
            id = R.id.search_query
            hint = getString(R.string.search_hint)
            isSingleLine = true
            setTextColor(ContextCompat.getColor(context, R.color.white))
            // A null text becomes empty, and whitespace-only input is sent as an empty string.
            doAfterTextChanged { viewModel.searchQuery(it?.toString().orEmpty().trim()) }
        }
        list.root.addView(query, 0)
        viewModel.resetFocusEvent.observe(viewLifecycleOwner) { query.clearFocus() }
        // Every emission clears all rows first, so an EmptyQuery leaves the list blank.
        viewModel.searchResults.observe(viewLifecycleOwner) { result ->
            list.rows.removeAllViews()
            // Headers come from R.array.search_sections by enum ordinal, so the array must list
            // the sections in SearchListItem's order; CHANNELS, ordinal 4, takes the fifth entry.
            when (result) {
                is SearchResultWrapper.EmptyQuery -> Unit
                is SearchResultWrapper.NoResults -> list.addRow(getString(R.string.search_no_results))
                is SearchResultWrapper.Data -> result.data.forEach { (section, edges) ->
                    list.addRow(resources.getStringArray(R.array.search_sections)[section.ordinal], header = true)
                    edges.forEach { edge ->
                        val content = edge.node ?: return@forEach
                        val detail = if (edge is LiveEdge) viewModel.getTimeRange(content) else viewModel.getMovieDuration(content)
                        // Null parts are dropped before joining with two spaces, so a row may show
                        // the title alone.
                        list.addRow(listOfNotNull(content.title, detail).joinToString("  ")) {
                            if (edge is ChannelEdge || edge is LiveEdge) viewModel.playContent(content) else viewModel.openDetail(content)
                        }
                    }
                }
            }
        }
        return list.root
    }
}
