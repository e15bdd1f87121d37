package cz.garrolix.android.entities.content

/**
 * What a search found, one list per kind; each item is an edge holding its content node.
 */
data class SearchContent(
    val remoteVodList: Edges<RemoteVodEdge> = Edges(),
    val channelList: Edges<ChannelEdge> = Edges(),
    val liveList: Edges<LiveEdge> = Edges(),
    val lastAddedVodList: Edges<LastAddedVodEdge> = Edges()
) {
    data class Edges<T : ContentEdge>(val nodes: List<T> = emptyList())
}

interface ContentEdge {
    val node: Content?
}

data class RemoteVodEdge(override val node: Content? = null) : ContentEdge

data class LastAddedVodEdge(override val node: Content? = null) : ContentEdge

data class ChannelEdge(override val node: Content? = null) : ContentEdge

data class LiveEdge(override val node: Content? = null) : ContentEdge

enum class ShowMetaType { MOVIE, SHOW }
