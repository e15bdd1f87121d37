package cz.garrolix.android.entities.content

import cz.garrolix.android.entities.playable.LivePlayable
import cz.garrolix.android.entities.playable.Playable
import cz.garrolix.android.entities.playable.TsPlayable
import cz.garrolix.android.entities.playbase.Channel
import cz.garrolix.android.entities.playbase.Program

/**
 * A node of the content API: the home screen, one of its rows or an item of a row. An item the
 * player can play carries its channel (a "channel" item plays live) and programme.
 */
data class Content(
    val id: String? = null,
    val type: String? = null,
    val title: String? = null,
    val image: String? = null,
    val showMeta: ShowMeta? = null,
    val recommendationMeta: RecommendationMeta? = null,
    val watched: Watched? = null,
    val subItems: SubItems? = null,
    val channel: Channel? = null,
    val program: Program? = null,
    val events: Events? = null
) {
    val legacyPlayable: Playable?
        get() = when {
            channel == null -> null
            type == "channel" -> LivePlayable(channel, program)
            program != null -> TsPlayable(channel, program)
            else -> null
        }

    /**
     * duration: seconds.
     */
    data class ShowMeta(val mdbTitleID: Long? = null, val type: ShowMetaType? = null, val duration: Long? = null)

    /**
     * The broadcasts of an item; start and end in epoch seconds.
     */
    data class Events(val nodes: List<Event> = emptyList()) {
        data class Event(val start: Long? = null, val end: Long? = null)
    }

    data class RecommendationMeta(val recommID: String? = null)

    /**
     * position: the watched share, 0 to 1.
     */
    data class Watched(val position: Float? = null)

    data class SubItems(val nodes: List<Content> = emptyList()) {
        val uniqueNodes: List<Content> get() = nodes.distinctBy { it.id }
    }
}
