/*
 * Declares the result sections and the three states a search result can take.
 */
package cz.garrolix.android.screens.search

import cz.garrolix.android.entities.content.ContentEdge

/**
 * The sections of the search results.
 */
enum class SearchListItem { MOVIES, TV_SHOWS, VODS, MACHINERY, CHANNELS, PROGRAMS }

/**
 * Data holds the edges of each section; EmptyQuery and NoResults carry nothing.
 */
sealed class SearchResultWrapper {
    object EmptyQuery : SearchResultWrapper()
    object NoResults : SearchResultWrapper()
    data class Data(val data: Map<SearchListItem, List<ContentEdge>>) : SearchResultWrapper()
}
